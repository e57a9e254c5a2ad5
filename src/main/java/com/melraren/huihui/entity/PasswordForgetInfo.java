package com.melraren.huihui.entity;

/**
 * 密码找回的实体类
 */
public class PasswordForgetInfo extends ServiceResult {
}
