/*
 * Carries one user's profile, session token and permission settings as plain fields behind getters
 * and setters, with no validation or interpretation of any value. It implements Serializable, so a
 * whole instance can travel through Java serialization, for example in an Intent extra. Values
 * come either from the fourteen-argument constructor or from the no-argument one followed by
 * setters.
 */
package com.melnelix.z92waiyu.base.model;

import java.io.Serializable;

/**
 *
 * 描述：用户信息数据模型
 */
public class UserInfo implements Serializable {

    /*用户名*/
    private String username;
    /*用户身份*/
    private String identity;
    /*用户id*/
    private String userid;
    /*用户头像*/
    private String portrait;
    /*绑定email*/
    private String email;
    /*绑定手机号码*/
    private String phone;
    /*到期时间*/
    private long expirytime;
    /*是否购买vip*/
    private String buyVip;
    /*登录方式*/
    private String loginWay;
    /*登录后获取的token*/
    private String userToken;
    /*登录后获取的token的过期时间*/
    private long tokenExpire;
    /*用户登录后背景图地址*/
    private String bgImage;
    //密码标识
    private String pwdIden;
    //签名
    private String signature;
    // 用户等级
    private int userLevel;
    // 性别
    private String sex;
    /*头像框*/
    private String faceSurround;

    /*群创建或加入权限*/
    private int groupCreateOrAdd = 1;

    /*群创建或加入权限标题*/
    private String groupCreateOrAddTitle;

    /*私信权限*/
    private int directMessage = 1;

    /*私信权限标题*/
    private String directMessageTitle;

    /*音色认证*/
    private int timberAuthenticate = 1;

    /*对方私信权限标题*/
    private String toDirectMessageTitle;

    /*用户签名凭证*/
    private String userSig;

    /**
     * Like the other title fields, this stays null until set, because neither constructor assigns
     * it.
     */
    public String getGroupCreateOrAddTitle() {
        return groupCreateOrAddTitle;
    }

    public void setGroupCreateOrAddTitle(String groupCreateOrAddTitle) {
        this.groupCreateOrAddTitle = groupCreateOrAddTitle;
    }

    public String getToDirectMessageTitle() {
        return toDirectMessageTitle;
    }

    public void setToDirectMessageTitle(String toDirectMessageTitle) {
        this.toDirectMessageTitle = toDirectMessageTitle;
    }

    public String getDirectMessageTitle() {
        return directMessageTitle;
    }

    public void setDirectMessageTitle(String directMessageTitle) {
        this.directMessageTitle = directMessageTitle;
    }

    /**
     * Starts at 1 from the field initialiser, and both constructors leave it there until the
     * setter runs.
     */
    public int getGroupCreateOrAdd() {
        return groupCreateOrAdd;
    }

    /**
     * Any int is accepted with no range check.
     */
    public void setGroupCreateOrAdd(int groupCreateOrAdd) {
        this.groupCreateOrAdd = groupCreateOrAdd;
    }

    /**
     * Also defaults to 1 and is untouched by either constructor.
     */
    public int getDirectMessage() {
        return directMessage;
    }

    public void setDirectMessage(int directMessage) {
        this.directMessage = directMessage;
    }

    /**
     * The third field that defaults to 1 rather than 0.
     */
    public int getTimberAuthenticate() {
        return timberAuthenticate;
    }

    public void setTimberAuthenticate(int timberAuthenticate) {
        this.timberAuthenticate = timberAuthenticate;
    }

    /**
     * Only reachable through its setter, because neither constructor nor toString covers it.
     */
    public String getFaceSurround() {
        return faceSurround;
    }

    public void setFaceSurround(String faceSurround) {
        this.faceSurround = faceSurround;
    }

    /**
     * Defaults to 0, since the full constructor does not take a level.
     */
    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * Stored as a free string and not interpreted here.
     */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Fills the fourteen core fields in parameter order; userLevel, sex, faceSurround, userSig and
     * the titles stay at 0 or null, and the three permission ints stay at 1.
     */
    public UserInfo(String username, String identity, String userid, String portrait, String email, String phone, long expirytime, String buyVip, String loginWay, String userToken, long tokenExpire, String bgImage, String pwdIden, String signature) {
        this.username = username;
        this.identity = identity;
        this.userid = userid;
        this.portrait = portrait;
        this.email = email;
        this.phone = phone;
        this.expirytime = expirytime;
        this.buyVip = buyVip;
        this.loginWay = loginWay;
        this.userToken = userToken;
        this.tokenExpire = tokenExpire;
        this.bgImage = bgImage;
        this.pwdIden = pwdIden;
        this.signature = signature;
    }

    /**
     * Leaves every string null, expirytime, tokenExpire and userLevel at 0, and the permission
     * ints at 1, so callers fill the object through setters.
     */
    public UserInfo() {
    }

    /**
     * Returns the stored long as given; no unit conversion or expiry comparison happens in this
     * class.
     */
    public long getExpirytime() {
        return expirytime;
    }

    public String getBgImage() {
        return bgImage;
    }

    /**
     * A string rather than a boolean, so callers compare its value themselves.
     */
    public String getBuyVip() {
        return buyVip;
    }

    public String getEmail() {
        return email;
    }

    public String getIdentity() {
        return identity;
    }

    public String getLoginWay() {
        return loginWay;
    }

    public String getPhone() {
        return phone;
    }

    public String getPortrait() {
        return portrait;
    }

    /**
     * Returned as stored; the class attaches no meaning to the flag.
     */
    public String getPwdIden() {
        return pwdIden;
    }

    public String getSignature() {
        return signature;
    }

    /**
     *
     * 描述：登录后获取的token的过期时间
     */
    public long getTokenExpire() {
        return tokenExpire;
    }

    /**
     *
     * 描述：登录后获取的token
     */
    public String getUserToken() {
        return userToken;
    }

    /**
     *
     * 描述：用户id
     */
    public String getUserid() {
        return userid;
    }

    /**
     *
     * 描述：用户名
     */
    public String getUsername() {
        return username;
    }

    /**
     *
     * 描述：设置到期时间
     * @param expirytime 到期时间
     */
    public void setExpirytime(long expirytime) {
        this.expirytime = expirytime;
    }

    /**
     *
     * 描述：设置用户登录后背景图地址
     * @param bgImage 背景图地址
     */
    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    /**
     *
     * 描述：设置是否购买vip
     * @param buyVip 是否购买vip
     */
    public void setBuyVip(String buyVip) {
        this.buyVip = buyVip;
    }

    /**
     * 描述：设置绑定email
     * @param email 绑定email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * 描述：设置用户身份
     * @param identity 用户身份
     */
    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     *
     * 描述：设置登录方式
     * @param loginWay 登录方式
     */
    public void setLoginWay(String loginWay) {
        this.loginWay = loginWay;
    }

    /**
     *
     * 描述：设置绑定手机号码
     * @param phone 绑定手机号码
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     *
     * 描述：设置用户头像
     * @param portrait 用户头像
     */
    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /**
     * 描述：设置密码标识
     * @param pwdIden 标志
     */
    public void setPwdIden(String pwdIden) {
        this.pwdIden = pwdIden;
    }

    /**
     * 描述：设置用户的签名
     * @param signature 签名
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * 描述：设置登录后获取的token的过期时间
     * @param tokenExpire 登录后获取的token的过期时间
     */
    public void setTokenExpire(long tokenExpire) {
        this.tokenExpire = tokenExpire;
    }

    /**
     * 描述：设置登录后获取的token
     * @param userToken 登录后获取的token
     */
    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * 描述：设置用户id
     * @param userid 用户id
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * 描述设置用户名
     * @param username 用户名
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Set only through setUserSig, because neither constructor fills it.
     */
    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    @Override
    public String toString() {
        // Prints the fields up to sex, including userToken; faceSurround, the permission ints and
        // titles, and userSig are not printed.
        return "UserInfo{" +
                "username='" + username + '\'' +
                ", identity='" + identity + '\'' +
                ", userid='" + userid + '\'' +
                ", portrait='" + portrait + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", expirytime=" + expirytime +
                ", buyVip='" + buyVip + '\'' +
                ", loginWay='" + loginWay + '\'' +
                ", userToken='" + userToken + '\'' +
                ", tokenExpire=" + tokenExpire +
                ", bgImage='" + bgImage +
                "', pwdIden='" + pwdIden + '\'' +
                ", signature='" + signature + '\'' +
                ", userLevel=" + userLevel +
                ", sex='" + sex + '\'' +
                '}';
    }
}
