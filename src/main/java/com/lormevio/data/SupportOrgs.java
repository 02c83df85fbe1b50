/*
 * Holds the centres where an account can be added, as Gson parses them: letter groups that each
 * list their centres, plus a separate list of nearby centres, and both use the same centre type.
 * From the response a centre gets only its city code and name; the sort letter is added afterwards
 * through setCsortletter. Only the centre type is Serializable.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * 可添加账户的公积金/社保中心 (results), 由 Gson 解析: 按拼音首字母分组的全部中心 list,
 * 以及附近的中心 nearbyOrgList。
 */
@JsonObject
public class SupportOrgs {
    private List<GroupEntity> list;
    private List<ListEntity> nearbyOrgList;

    public List<GroupEntity> getList() {
        return list;
    }

    public List<ListEntity> getNearbyOrgList() {
        return nearbyOrgList;
    }

    /**
     * 一个字母分组: 标题 sectiontitle 与该组的中心
     */
    @JsonObject
    public static class GroupEntity {
        private String sectiontitle;
        private List<ListEntity> sectionorgs;

        public String getSectiontitle() {
            return sectiontitle;
        }

        public List<ListEntity> getSectionorgs() {
            return sectionorgs;
        }
    }

    /**
     * 一个中心: 所在城市代码与中心名称。csortletter 由界面按所在分组填写。选中的中心经 Intent 回传。
     */
    @JsonObject
    public static class ListEntity implements Serializable {
        private String ccitycode;
        private String corgname;
        private String csortletter;

        public ListEntity() {
        }

        /**
         * Builds a centre by hand without a sort letter, so csortletter stays null until the
         * setter runs; the no-argument constructor leaves all fields for Gson to fill.
         */
        public ListEntity(String ccitycode, String corgname) {
            this.ccitycode = ccitycode;
            this.corgname = corgname;
        }

        public String getCcitycode() {
            return ccitycode;
        }

        public String getCorgname() {
            return corgname;
        }

        public String getCsortletter() {
            return csortletter;
        }

        public void setCsortletter(String csortletter) {
            this.csortletter = csortletter;
        }
    }
}
