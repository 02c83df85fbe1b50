/*
 * Holds two permission name strings as public constants in a nested permission class, so they can
 * be referenced by field instead of literal.
 */
package com.lormevio.funds;

/**********************************************************************
 * 功能描述： 权限管理
 **********************************************************************/
public final class Manifest {

    public static final class permission {
        public static final String xa = "getui.permission.GetuiService.com.gjj.xa";

        public static final String MIPUSH_RECEIVE="com.gjj.xa.permission.MIPUSH_RECEIVE";
    }

}
