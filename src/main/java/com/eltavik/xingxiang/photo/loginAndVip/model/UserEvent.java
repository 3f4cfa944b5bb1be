/*
 * Declares the public class UserEvent with no fields or methods.
 */
package com.eltavik.xingxiang.photo.loginAndVip.model;

public class UserEvent {
}
