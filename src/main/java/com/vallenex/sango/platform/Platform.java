package com.vallenex.sango.platform;

import com.badlogic.gdx.files.FileHandle;
import com.vallenex.sango.dao.DaoProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Services the game code gets from its host: fonts, analytics events, device, channel and package
 * data, lifecycle callbacks, config and version. Every method must be implemented; DefaultPlatform
 * supplies no-op or fixed results. Getters there may return null, so callers of getChannel,
 * getDeviceId, getDeviceModel, getPackageName, getLoginToken, digest and getConfig must handle a
 * null result. digest may throw NoSuchAlgorithmException or NoSuchProviderException when the
 * algorithm or provider is unavailable.
 */
public interface Platform {
    /**
     * 加载自定义的字体
     *
     * @param font 字体定义
     * @return 字体文件
     */
    FileHandle loadFont(String font);

    /**
     * 获取渠道唯一标识符
     *
     * @return 渠道标识符
     */
    String getChannel();

    /**
     * 记录计数事件
     *
     * @param event 事件
     * @param count 次数
     */
    void logCounter(String event, int count);

    /**
     * 记录支付事件
     *
     * @param order    订单号
     * @param item     项目名称
     * @param amount   支付金额
     * @param currency 币种
     * @param type     支付类型
     * @param server   服务器
     */
    void logPurchase(String order, String item, float amount, String currency, String type, String server);

    /**
     * 记录带键值参数的事件
     *
     * @param name   事件名称
     * @param key    事件键
     * @param value  事件值
     */
    void logEvent(String name, String key, String value);

    /**
     * 显示公告
     *
     * @param update  是否为更新公告
     * @param version 公告的版本号
     * @param content 公告的内容
     */
    void showNotice(boolean update, String version, String content);

    /**
     * 计算字节数组的摘要.
     *
     * @param bytes 字节数组
     * @return 摘要结果
     * @throws NoSuchAlgorithmException 如果摘要算法不可用
     */
    byte[] digest(byte[] bytes) throws NoSuchAlgorithmException, NoSuchProviderException;

    /**
     * 获取设备ID
     *
     * @return 设备ID
     */
    String getDeviceId();

    /**
     * 设置Session ID
     *
     * @param sessionId Session ID
     */
    void setSessionId(String sessionId);

    /**
     * 记录自定义事件
     *
     * @param key    事件类型
     * @param server 事件发生的服务器
     * @param role   事件发生时所在的角色
     */
    void logAction(String key, String server, String role);

    /**
     * 获取设备模型
     *
     * @return 设备模型
     */
    String getDeviceModel();

    /**
     * 设置渠道标识
     *
     * @param channel 渠道标识
     */
    void setChannel(String channel);

    /**
     * 获取应用包名
     *
     * @return 应用包名
     */
    String getPackageName();

    /**
     * 设置应用包名
     *
     * @param packageName 应用包名
     */
    void setPackageName(String packageName);

    /**
     * 获取文件分隔符
     *
     * @return 文件分隔符
     */
    String getFileSeparator();

    /**
     * 获取路径的分隔符
     *
     * @return 路径的分隔符
     */
    String getPathSeparator();

    /**
     * 平台初始化
     */
    void init();

    /**
     * 当应用程序进入前台执行的动作
     */
    void resume();

    /**
     * 当应用程序进入后台执行的动作
     */
    void pause();

    /**
     * 获取登录Token
     *
     * @return 登录Token
     */
    String getLoginToken();

    /**
     * 游戏是否处于DEBUG模式.
     *
     * @return 是否处于DEBUG模式
     */
    boolean isDebugMode();

    /**
     * 游戏退出前的动作
     */
    void flush();

    /**
     * 退出游戏
     */
    void exit();

    /**
     * 清理缓存
     */
    void clearCache();

    /**
     * 获取设备配置
     *
     * @return 设备配置
     */
    DaoProvider getConfig();

    /**
     * 获取版本号
     *
     * @return 版本号
     */
    String getVersion();

    //设备号
    String getImei();

    String getSignature();

    boolean isEmulator();

    String getClipboardText();

    void copyToClipboard(String text);

    void showMessage(String message);

    void toggleLoading(boolean show, String title, String message);

    //外部存储目录
    String getExternalPath();

    //游戏数据库文件路径
    String getDataFilePath();

    void uploadArchive(String archive, int type);

    void restoreArchive(String file);

    void startPay(String imei, String payId, float amount, String title, String description, String notifyUrl);

    String getAccountName();

    String getPassword();

    String getNickname();

    void changeAccount(boolean login, String account, String password);

    void changePassword(String account, String oldPassword, String newPassword);

    void changeNickname(String account, String password, String nickname);

    void showUserCenter();

    void openCommunity();

    void showTutorial();

    void openAd();

    void joinGroupOne();

    void joinGroupTwo();
}
