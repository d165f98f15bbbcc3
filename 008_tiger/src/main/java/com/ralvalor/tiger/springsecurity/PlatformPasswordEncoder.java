/*
 * Delegates both encoding and matching to whatever encoder the searcher bean returns at the moment
 * of each call, so the encoder in use can change between calls without rebuilding this object.
 */
package com.ralvalor.tiger.springsecurity;

import com.ralvalor.tiger.security.service.PasswordEncoderSearcheBean;

import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * 登录时使用的密码编码器：每次取PasswordEncoderSearcheBean找到的编码器（模块扩展的或默认的）
 */
public class PlatformPasswordEncoder implements PasswordEncoder {

	/**
	 * Must be set before either method runs; both dereference it without a null check.
	 */
	private PasswordEncoderSearcheBean passwordEncoderSearcheBean;

	public void setPasswordEncoderSearcheBean(PasswordEncoderSearcheBean passwordEncoderSearcheBean) {
		this.passwordEncoderSearcheBean = passwordEncoderSearcheBean;
	}

	public String encode(CharSequence rawPassword) {
		return passwordEncoderSearcheBean.getBean().encode(rawPassword);
	}

	public boolean matches(CharSequence rawPassword, String encodedPassword) {
		return passwordEncoderSearcheBean.getBean().matches(rawPassword, encodedPassword);
	}
}
