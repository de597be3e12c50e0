/*
 * User and membership profile fields, typed through BaseData with itself as the type argument;
 * only memberNumber is a boxed Integer, so it may be null.
 */
package com.selredex.app.info;

public class UserInfo extends BaseData<UserInfo> {

    public String userId;
    public String userName;

    public String isMember;

    public String memberId;

    public String userPhone;
    public String userSex;
    public String userNickname;
    public String userAutograph;
    public String userHeadimg;
    public String userCard;
    public String userWechatId;

    public String memberName;

    public String memberTime;
    public String memberTimes;

    public Integer memberNumber;

}
