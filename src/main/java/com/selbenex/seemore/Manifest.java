/*
 * Declares permission-name strings as public constants inside the nested permission class, so
 * callers can refer to them by field.
 */
package com.selbenex.seemore;

public final class Manifest {
  public static final class permission {

    public static final String MIPUSH_RECEIVE="com.selbenex.seemore.permission.MIPUSH_RECEIVE";

    public static final String seemore ="getui.permission.GetuiService.com.selbenex.seemore";

    /**
     * 自定义推送消息通道的权限名称。
     */
    public static final String MESSAGE = "com.selbenex.seemore" + ".push.permission.MESSAGE";
  }
}
