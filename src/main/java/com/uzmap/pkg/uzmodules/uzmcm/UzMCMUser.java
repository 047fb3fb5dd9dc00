/*
 * Adds user account calls to the UzMCM data module. Register, login, logout, password changes,
 * captcha and SMS code requests and checks each make sure the inherited Persistent exists, then
 * hand the whole call context to the matching Persistent method. The data methods it overrides
 * only call UzMCM's versions, so they behave as in the parent.
 */
package com.uzmap.pkg.uzmodules.uzmcm;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzMCMUser extends UzMCM {

	public UzMCMUser(UZWebView webView) {
		super(webView);
	}

	@Override
	protected void onClean() {
		// Keeps UzMCM's cleanup as it is.
		super.onClean();
	}

	/**
	 * checkPersistent and mPersistent are inherited from UzMCM, so this is the same field the
	 * inherited data methods use.
	 */
	public void jsmethod_captcha(final UZModuleContext moduleContext) {
		checkPersistent();
		mPersistent.captcha(moduleContext);
	}

	/**
	 * Forwards to UzMCM unchanged, as do the other overrides of the data methods below.
	 */
	@Override
	public void jsmethod_count(UZModuleContext moduleContext) {
		super.jsmethod_count(moduleContext);
	}

	@Override
	public void jsmethod_deleteAll(UZModuleContext moduleContext) {
		super.jsmethod_deleteAll(moduleContext);
	}

	@Override
	public void jsmethod_deleteById(UZModuleContext moduleContext) {
		super.jsmethod_deleteById(moduleContext);
	}

	@Override
	public void jsmethod_exist(UZModuleContext moduleContext) {
		super.jsmethod_exist(moduleContext);
	}
	@Override
	public void jsmethod_findAll(UZModuleContext moduleContext) {
		super.jsmethod_findAll(moduleContext);
	}

	@Override
	public void jsmethod_findById(UZModuleContext moduleContext) {
		super.jsmethod_findById(moduleContext);
	}
	@Override
	public void jsmethod_insert(UZModuleContext moduleContext) {
		super.jsmethod_insert(moduleContext);
	}

	@Override
	public void jsmethod_insertAll(UZModuleContext moduleContext) {
		super.jsmethod_insertAll(moduleContext);
	}

	/**
	 * Login, logout, register and the password and SMS methods below all follow this pattern:
	 * ensure Persistent exists, then pass it the whole context, which carries both the arguments
	 * and the callback.
	 */
	@UzJavascriptMethod
	public void jsmethod_login(final UZModuleContext moduleContext) {
		checkPersistent();
		mPersistent.userLogin(moduleContext);
	}

	/**
	 * Does nothing: neither Persistent nor the client (User) has a login by phone number.
	 */
	public void jsmethod_loginByPhoneNumber(UZModuleContext moduleContext) {
	}

	@UzJavascriptMethod
	public void jsmethod_logout(final UZModuleContext moduleContext) {
		checkPersistent();
		mPersistent.userLogout(moduleContext);
	}

	@UzJavascriptMethod
	public void jsmethod_register(final UZModuleContext moduleContext) {
		checkPersistent();
		mPersistent.userRegister(moduleContext);
	}

	public void jsmethod_requestSmsCode(UZModuleContext moduleContext) {
		checkPersistent();
		mPersistent.requestSmsCode(moduleContext);
	}

	@Override
	public void jsmethod_updateAll(UZModuleContext moduleContext) {
		super.jsmethod_updateAll(moduleContext);
	}
	@Override
	public void jsmethod_updateById(UZModuleContext moduleContext) {
		super.jsmethod_updateById(moduleContext);
	}
	@UzJavascriptMethod
	public void jsmethod_updatePassword(UZModuleContext moduleContext) {
		checkPersistent();
		mPersistent.userUpdatePassword(moduleContext);
	}
	/**
	 * Goes to Persistent like updatePassword, but through its own updatePasswordByPhoneNumber
	 * method.
	 */
	public void jsmethod_updatePasswordByPhoneNumber(UZModuleContext moduleContext) {
		checkPersistent();
		mPersistent.updatePasswordByPhoneNumber(moduleContext);
	}
	/**
	 * Does nothing: neither Persistent nor the client (User) has an email check.
	 */
	@UzJavascriptMethod
	public void jsmethod_verifyEmail(UZModuleContext moduleContext) {

	}
	/**
	 * Checks an SMS code through Persistent; requestSmsCode is the call that asks for one.
	 */
	public void jsmethod_verifySmsCode(UZModuleContext moduleContext) {
		checkPersistent();
		mPersistent.verifySmsCode(moduleContext);
	}
}
