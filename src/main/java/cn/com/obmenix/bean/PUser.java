package cn.com.obmenix.bean;

/**
 * The user a store link logs in as (LinkHelperBase.ILink.login); no member of it is read.
 */
public class PUser {
}
