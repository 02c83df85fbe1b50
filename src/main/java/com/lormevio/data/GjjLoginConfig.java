/*
 * Response model holding a numeric code and a description that wrap a ResultsEntity. That entity
 * holds a list of config entries, each with a name, a parameter and a list of input descriptions,
 * along with question and regards lists, newquestions, hint text, a maintenance flag and a
 * location name. Each class carries JsonObject and exposes plain setters and getters, so the
 * objects are filled from outside and only read back here. getInvokeurl is the only getter that
 * does more than read a field: it passes the stored value through Utility.fillUrlEx. InputEntity
 * is the only Serializable class here, so it can be serialized on its own while the classes that
 * enclose it cannot.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;
import com.lormevio.utils.Utility;

import java.io.Serializable;
import java.util.List;

@JsonObject
public class GjjLoginConfig {

    /**
     * A primitive, so it reads 0 until setCode runs.
     */
    private int code;
    private String desc;

    /**
     * Null until setResults is called, so callers must check it before reaching the nested lists.
     */
    private ResultsEntity results;

    public void setCode(int code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setResults(ResultsEntity results) {
        this.results = results;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public ResultsEntity getResults() {
        return results;
    }


    /**
     * Payload of the response. Every list field stays null, not empty, until its setter runs, so
     * callers null-check before iterating.
     */
    @JsonObject
    public static class ResultsEntity {
        private String addressCode;
        private List<ConfigEntity> config;
        private String invokeurl;
        private String maintainflag;
        private String confighint;
        private String confighintlink;
        private List<QuestionsEntity> questions;
        private List<RegardsEntity> regards;
        /**
         * Held apart from questions, and nothing here ties the two lists together.
         */
        private List<GjjHomeEntryItemData> newquestions;

        public String getLocname() {
            return locname;
        }

        public void setLocname(String locname) {
            this.locname = locname;
        }

        /**
         * Declared after its accessors; where a field is declared has no effect on behaviour.
         */
        private String locname;

        /**
         * Public and without accessors, so it is read and written directly, unlike every other
         * field of this class.
         */
        public MaintainInfo maintain;

        public void setMaintainflag(String maintainflag) {
            this.maintainflag = maintainflag;
        }

        public void setConfighint(String confighint) {
            this.confighint = confighint;
        }

        public void setConfighintlink(String confighintlink) {
            this.confighintlink = confighintlink;
        }

        public void setAddressCode(String addressCode) {
            this.addressCode = addressCode;
        }

        public void setInvokeurl(String invokeurl) {
            this.invokeurl = invokeurl;
        }

        public void setConfig(List<ConfigEntity> config) {
            this.config = config;
        }

        public void setQuestions(List<QuestionsEntity> questions) {
            this.questions = questions;
        }

        public void setRegards(List<RegardsEntity> regards) {
            this.regards = regards;
        }

        public String getMaintainflag() {
            return maintainflag;
        }

        public String getConfighint() {
            return confighint;
        }

        public String getConfighintlink() {
            return confighintlink;
        }

        public String getAddressCode() {
            return addressCode;
        }

        /**
         * Returns Utility.fillUrlEx applied to the stored value, not the value itself, so after
         * setInvokeurl(x) this getter need not give back x. Copying an object through getter and
         * setter pairs applies the call once more.
         */
        public String getInvokeurl() {
            return Utility.fillUrlEx(invokeurl);
        }

        public List<ConfigEntity> getConfig() {
            return config;
        }

        public List<QuestionsEntity> getQuestions() {
            return questions;
        }

        public List<RegardsEntity> getRegards() {
            return regards;
        }

        public List<GjjHomeEntryItemData> getNewquestions() {
            return newquestions;
        }

        public void setNewquestions(List<GjjHomeEntryItemData> newquestions) {
            this.newquestions = newquestions;
        }

        /**
         * Holds a title, summary and link for one element of the regards list.
         */
        @JsonObject
        public static class RegardsEntity {
            private String rtitle;
            private String rsummary;
            private String rlink;

            public String getRtitle() {
                return rtitle;
            }

            public void setRtitle(String rtitle) {
                this.rtitle = rtitle;
            }

            public String getRsummary() {
                return rsummary;
            }

            public void setRsummary(String rsummary) {
                this.rsummary = rsummary;
            }

            public String getRlink() {
                return rlink;
            }

            public void setRlink(String rlink) {
                this.rlink = rlink;
            }

        }

        /**
         * Pairs question text with its link, one per element of questions.
         */
        @JsonObject
        public static class QuestionsEntity {
            private String ques;
            private String qlink;

            public void setQues(String ques) {
                this.ques = ques;
            }

            public void setQlink(String qlink) {
                this.qlink = qlink;
            }

            public String getQues() {
                return ques;
            }

            public String getQlink() {
                return qlink;
            }
        }

        /**
         * One element of config: a name, a parameter string and its input descriptions, where
         * input stays null until it is set.
         */
        @JsonObject
        public static class ConfigEntity {
            private String lname;
            private String lparam;

            private List<InputEntity> input;

            public void setLname(String lname) {
                this.lname = lname;
            }

            public void setLparam(String lparam) {
                this.lparam = lparam;
            }

            public void setInput(List<InputEntity> input) {
                this.input = input;
            }

            public String getLname() {
                return lname;
            }

            public String getLparam() {
                return lparam;
            }

            public List<InputEntity> getInput() {
                return input;
            }

            /**
             * Describes one input by parameter name, hint, value, submit names and button text,
             * and unlike the classes around it, it is Serializable.
             */
            @JsonObject
            public static class InputEntity implements Serializable {
                private String paramname;
                private String hint;
                private String value;
                private String paramsubmit;
                private String paramsubmit_reflection;
                private String btn;

                public void setParamname(String paramname) {
                    this.paramname = paramname;
                }

                public void setHint(String hint) {
                    this.hint = hint;
                }

                public void setValue(String value) {
                    this.value = value;
                }

                public void setParamsubmit(String paramsubmit) {
                    this.paramsubmit = paramsubmit;
                }

                public void setParamsubmit_reflection(String paramsubmit_reflection) {
                    this.paramsubmit_reflection = paramsubmit_reflection;
                }

                public void setBtn(String btn) {
                    this.btn = btn;
                }

                public String getParamname() {
                    return paramname;
                }

                public String getHint() {
                    return hint;
                }

                public String getValue() {
                    return value;
                }

                public String getParamsubmit() {
                    return paramsubmit;
                }

                public String getParamsubmit_reflection() {
                    return paramsubmit_reflection;
                }

                public String getBtn() {
                    return btn;
                }


            }
        }
    }


    /**
     * ResultsEntity does not override toString, so results prints as a class name and hash code,
     * not its contents.
     */
    @Override
    public String toString() {
        return "GjjLoginConfig{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                ", results=" + results +
                '}';
    }
}
