/*
 * Query result model made of account summary strings, a title, a list of head strings and records
 * grouped by year. Each GjjQueryGroupData holds a year and its list of GjjHisData entries, so the
 * data has two levels: groups, then entries within a group. Both classes carry JsonObject and are
 * filled only through their setters. toString prints the whole tree by calling each nested
 * object's own toString.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class GjjQueryData {

    private String crealname;
    private String cstate;
    private String cbalance;
    private String cusername;
    private String cpay;
    private String caccount;
    private String cworkunitname;
    private String title;
    /**
     * Null until setHead runs, and no check here ties these strings to the record contents.
     */
    private List<String> head;
    /**
     * Keeps the groups in the order they were set, since nothing here sorts them.
     */
    private List<GjjQueryGroupData> records;

    public String getCrealname() {
        return crealname;
    }

    public void setCrealname(String crealname) {
        this.crealname = crealname;
    }

    public String getCstate() {
        return cstate;
    }

    public void setCstate(String cstate) {
        this.cstate = cstate;
    }

    public String getCbalance() {
        return cbalance;
    }

    public void setCbalance(String cbalance) {
        this.cbalance = cbalance;
    }

    public String getCusername() {
        return cusername;
    }

    public void setCusername(String cusername) {
        this.cusername = cusername;
    }

    public String getCpay() {
        return cpay;
    }

    public void setCpay(String cpay) {
        this.cpay = cpay;
    }

    public String getCaccount() {
        return caccount;
    }

    public void setCaccount(String caccount) {
        this.caccount = caccount;
    }

    public String getCworkunitname() {
        return cworkunitname;
    }

    public void setCworkunitname(String cworkunitname) {
        this.cworkunitname = cworkunitname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getHead() {
        return head;
    }

    public void setHead(List<String> head) {
        this.head = head;
    }

    public List<GjjQueryGroupData> getRecords() {
        return records;
    }

    public void setRecords(List<GjjQueryGroupData> records) {
        this.records = records;
    }

    /**
     * Lists print through their own toString, so a large records list yields a long string in a
     * single call.
     */
    @Override
    public String toString() {
        return "GjjQueryData{" +
                "crealname='" + crealname + '\'' +
                ", cstate='" + cstate + '\'' +
                ", cbalance='" + cbalance + '\'' +
                ", cusername='" + cusername + '\'' +
                ", cpay='" + cpay + '\'' +
                ", caccount='" + caccount + '\'' +
                ", cworkunitname='" + cworkunitname + '\'' +
                ", title='" + title + '\'' +
                ", head=" + head +
                ", records=" + records +
                '}';
    }

    /**
     * One year's slice of records. record is typed as a concrete ArrayList, so setRecord accepts
     * no other List type at compile time.
     */
    @JsonObject
    public static class GjjQueryGroupData {

        private String year;
        /**
         * Null, not empty, until setRecord runs.
         */
        private ArrayList<GjjHisData> record;

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public ArrayList<GjjHisData> getRecord() {
            return record;
        }

        public void setRecord(ArrayList<GjjHisData> record) {
            this.record = record;
        }

        /**
         * Prints year in quotes and record through ArrayList's toString.
         */
        @Override
        public String toString() {
            return "GjjQueryGroupData{" +
                    "year='" + year + '\'' +
                    ", record=" + record +
                    '}';
        }
    }
}
