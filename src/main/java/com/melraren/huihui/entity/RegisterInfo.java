package com.melraren.huihui.entity;

/**
 * 注册信息的实体类
 */
public class RegisterInfo extends ServiceResult {
}
