/*
 * Holds the supported cities as Gson parses them: a flat list of hot cities plus letter groups
 * that each hold their cities, with both lists using the same city type. The response leaves the
 * sort letter empty, so the interface copies each group's title into its cities through
 * setCsortletter. Only the city type is Serializable, so a single chosen city is passed in an
 * Intent and the whole structure is not.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * 支持的城市 (results), 由 Gson 解析: 热门城市 hotcity 与按拼音首字母分组的全部城市 allcitys。
 */
@JsonObject
public class SupportCity {
    private List<ListEntity> hotcity;
    private List<GroupEntity> allcitys;

    public List<ListEntity> getHotcity() {
        return hotcity;
    }

    public List<GroupEntity> getAllcitys() {
        return allcitys;
    }

    /**
     * 一个字母分组: 标题 sectiontitle (如 "A") 与该组的城市
     */
    @JsonObject
    public static class GroupEntity {
        private String sectiontitle;
        private List<ListEntity> sectioncitys;

        public String getSectiontitle() {
            return sectiontitle;
        }

        public List<ListEntity> getSectioncitys() {
            return sectioncitys;
        }
    }

    /**
     * 一个城市。csortletter 为列表排序用的首字母, 由界面按所在分组填写, 不在接口数据中。
     * 选中的城市经 Intent 传递。
     */
    @JsonObject
    public static class ListEntity implements Serializable {
        private String ccitycode;
        private String ccityname;
        private int itype;           // 城市类型
        private String csortletter;

        /**
         * The no-argument constructor leaves every field null or 0 for Gson to fill; the
         * three-argument one builds a city by hand and leaves csortletter null.
         */
        public ListEntity() {
        }

        public ListEntity(String ccitycode, String ccityname, int itype) {
            this.ccitycode = ccitycode;
            this.ccityname = ccityname;
            this.itype = itype;
        }

        public String getCcitycode() {
            return ccitycode;
        }

        public String getCcityname() {
            return ccityname;
        }

        public String getCsortletter() {
            return csortletter;
        }

        public void setCsortletter(String csortletter) {
            this.csortletter = csortletter;
        }
    }
}
