package com.ralvalor.tiger.security;

/**
 * 用户未找到异常
 */
public class UserNotFoundException extends MisException {
    private static final long serialVersionUID = 1L;

    /**
     * 简单构造函数.
     */
    public UserNotFoundException() {
        super("user not found.");
    }

    /**
     * 带自定义错误信息的构造函数.
     * 
     * @param msg
     *            错误信息.
     */
    public UserNotFoundException(String msg) {
        super(msg);
    }

    /**
     * 内嵌另一异常的构造函数.
     * 
     * @param e
     *            异常.
     */
    public UserNotFoundException(Throwable e) {
        super("user not found.", e);
    }

    /**
     * 带自定义错误信息及内嵌异常的构造函数.
     * 
     * @param e
     *            异常.
     * @param msg
     *            错误信息.
     */
    public UserNotFoundException(String msg, Throwable e) {
        super(msg, e);
    }

}
