/*
 * Plain holder for the byte limits on user names and passwords.
 */
package com.ixnezo.clib;

/**
 * SDK 对用户输入的长度限制（字节）。
 */
public class CLibLimit {
	public int max_user_name_len;
	public int max_user_passwd_len;
}
