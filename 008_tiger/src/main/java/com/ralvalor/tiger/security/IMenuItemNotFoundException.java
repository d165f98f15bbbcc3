package com.ralvalor.tiger.security;

/**
 * 菜单项定义没有找到异常
 */
public class IMenuItemNotFoundException extends MisException {
    private static final long serialVersionUID = 1L;

    /**
     * 简单构造函数.
     */
    public IMenuItemNotFoundException() {
        super("menuitem define not found.");
    }

    /**
     * 带自定义错误信息的构造函数.
     * 
     * @param msg
     *            错误信息.
     */
    public IMenuItemNotFoundException(String msg) {
        super(msg);
    }

    /**
     * 内嵌另一异常的构造函数.
     * 
     * @param e
     *            异常.
     */
    public IMenuItemNotFoundException(Throwable e) {
        super("menuitem define not found.", e);
    }

    /**
     * 带自定义错误信息及内嵌异常的构造函数.
     * 
     * @param e
     *            异常.
     * @param msg
     *            错误信息.
     */
    public IMenuItemNotFoundException(String msg, Throwable e) {
        super(msg, e);
    }

}
