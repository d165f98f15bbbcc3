package com.ralvalor.tiger.security;

/**
 * 用户已经存在异常
 */
public class UserAlreadyExistException extends MisException {
    private static final long serialVersionUID = 1L;

    /**
     * 简单构造函数.
     */
    public UserAlreadyExistException() {
        super("user already exist.");
    }

    /**
     * 带自定义错误信息的构造函数.
     * 
     * @param msg
     *            错误信息.
     */
    public UserAlreadyExistException(String msg) {
        super(msg);
    }

    /**
     * 内嵌另一异常的构造函数.
     * 
     * @param e
     *            异常.
     */
    public UserAlreadyExistException(Throwable e) {
        super("user already exist.", e);
    }

    /**
     * 带自定义错误信息及内嵌异常的构造函数.
     * 
     * @param e
     *            异常.
     * @param msg
     *            错误信息.
     */
    public UserAlreadyExistException(String msg, Throwable e) {
        super(msg, e);
    }

}
