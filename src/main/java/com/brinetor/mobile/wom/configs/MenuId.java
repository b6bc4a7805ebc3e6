package com.brinetor.mobile.wom.configs;

/**
 * Values are strings, so text comparison does not follow the hierarchy: "1.8.10" sorts before
 * "1.8.2", and "1.11".startsWith("1.1") is true although G3 (1.11) is not under SIDEBAR (1.1); a
 * parent test must include the trailing dot.
 */
public class MenuId {
    // 侧边栏
    public static final String SIDEBAR = "1.1";									//侧边栏
    /**
     * A direct child of SIDEBAR, one segment added to 1.1; the sidebar items in this class fill
     * every slot from 1.1.1 to 1.1.10, declared in scattered order.
     */
    public static final String SIDEBAR_MESSAGE = "1.1.2";						//侧边栏消息
    public static final String SIDEBAR_LOGIN = "1.1.3";							//侧边栏登录
    public static final String SIDEBAR_MYGIFT = "1.1.4";						//侧边栏我的礼品
    public static final String MYGIFT_ALL = "1.1.4.1";							//我的礼品-全部
    public static final String MYGIFT_NOT_USED = "1.1.4.2";						//我的礼品-未使用
    public static final String SIDEBAR_MYPOINT = "1.1.5";						//侧边栏我的积分
    public static final String MYPOINT_HELP = "1.1.5.1";						//我的积分-帮助
    /**
     * Declared after 1.1.5 although its value is 1.1.1, so declaration order says nothing about
     * code order; the SET_ constants below extend this code.
     */
    public static final String SIDEBAR_SET = "1.1.1";							//侧边栏设置
    public static final String RED_BAG_ALARM = "1.1.8.3.1";                     //侧边栏红包提醒

    // 侧边栏设置
    public static final String SET_LOGIN = "1.1.1.1";                                   //设置-登录
    public static final String SET_WLAN_SET = "1.1.1.2";                                //设置-WLAN设置
    public static final String SET_WLAN_SET_AUTO = "1.1.1.2.1";                         //设置-WLAN设置-自动认证
    public static final String SET_WLAN_SET_REMIND = "1.1.1.2.2";                       //设置-WLAN设置-未保存密码是否提示
    public static final String SET_WLAN_SET_SET_NO_OPERATE = "1.1.1.2.3";               //设置-自动断开仍未操作
    public static final String SET_HELPE_TEXT="1.1.1.3";                                //设置-帮助文档
    public static final String SET_SHARE="1.1.1.4";                                     //设置-分享
    /**
     * Share targets use one suffix order in every share block here with non-empty codes: .1 _WX,
     * .2 _SINA, .3 _TX, .4 _QZONE, .5 _QQ, .6 _WXF.
     */
    public static final String SET_SHARE_WX="1.1.1.4.1";                                //设置-分享微信
    public static final String SET_SHARE_SINA="1.1.1.4.2";                              //设置-分享新浪微博
    public static final String SET_SHARE_TX="1.1.1.4.3";                                //设置-分享腾讯微博
    public static final String SET_SHARE_QZONE="1.1.1.4.4";                             //设置-分享QQ空间
    public static final String SET_SHARE_QQ="1.1.1.4.5";                                //设置-分享QQ好友
    public static final String SET_SHARE_WXF="1.1.1.4.6";                               //设置-分享微信朋友圈
    /**
     * Value 1.1.7 is a direct child of SIDEBAR (1.1), not of SIDEBAR_SET (1.1.1), even though it
     * is declared among the settings codes.
     */
    public static final String VERSION_UPDATES = "1.1.7";                               //设置-版本更新
    /**
     * Parent of the send, my-feedback and FAQ codes, 1.1.1.5.1 to 1.1.1.5.3.
     */
    public static final String SET_FEEDBACK = "1.1.1.5";								//设置-意见与反馈
    public static final String SET_FEEDBACK_SEND = "1.1.1.5.1";                         //设置-意见与反馈-发送
    public static final String SET_MY_FEEDBACK = "1.1.1.5.2";                           //设置-我的反馈
    public static final String SET_FAQ="1.1.1.5.3";                                     //设置-常见问题
    /**
     * Its children are declared in the order .2, .1, .3, .4; the values, not the declaration
     * order, decide where each one sits.
     */
    public static final String SET_BROADBAND_BINDING="1.1.1.6";                                 //设置-绑定/解绑
    public static final String SET_UNBIND = "1.1.1.6.2";                                         //设置-绑定/解绑-解绑
    public static final String SET_BIND_ACCOUNT = "1.1.1.6.1";                                   //设置-绑定/解绑-绑定账户
    public static final String SET_SAVE_ACCOUNT = "1.1.1.6.3";                                   //设置-绑定/解绑-保存账户
    public static final String SET_CLEAR_ACCOUNT = "1.1.1.6.4";                                  //设置-绑定/解绑-清除账户
    /**
     * Top-level area 1.5, declared inside the settings group; its five children 1.5.1 to 1.5.5 are
     * listed in the order 1, 5, 4, 2, 3.
     */
    public static final String VIDEO = "1.5";                                                 //视频
    public static final String VIDEO_BANNER = "1.5.1";                                        //视频-广告条
    public static final String VIDEO_FH = "1.5.5";                                            //视频-凤凰
    public static final String VIDEO_PPTV = "1.5.4";                                          //视频-pptv
    public static final String VIDEO_TX = "1.5.2";                                            //视频-腾讯视频
    public static final String VIDEO_XL = "1.5.3";                                            //视频-迅雷看看
    /**
     * Parent of the 1.9.n codes declared further down under the broadband speed heading.
     */
    public static final String BROADBANDSPEED = "1.9";              //宽带测速
    /**
     * No 1.2.n codes exist in this class; the meal detail codes 1.3.1 to 1.3.5 hang off My_MEAL
     * (1.3) instead.
     */
    public static final String MEAL_REMAIN = "1.2";                                                //我的主页-剩余流量查询
    public static final String My_MEAL = "1.3";                                                    //我的主页-所有剩余套餐
    public static final String MEAL_CONTACT = "1.3.1";                                             //我的主页-联系计费
    public static final String MEAL_DETAIL = "1.3.2";                                              //我的主页-详细计费
    public static final String MEAL_MONTH_SELECT = "1.3.3";                                        //我的主页-月份选择
    public static final String MEAL_PHONE_BUSINESS = "1.3.4";                                      //我的主页-拨打客户电话
    public static final String MEAL_HAS_BEEN_EFFECTED = "1.3.5";                                   //我的主页-已生效的套餐
    /**
     * Parent of ATTRIBUTION (1.4.1) and WONDERFUL_3G (1.4.2) below, and of CAPTURE (1.4.3),
     * declared on the last line of the class.
     */
    public static final String UTILITY_TOOL = "1.4";                                               //菜单功能(3g工具箱)
    public static final String ATTRIBUTION = "1.4.1";                                              //常用工具-归属地
    public static final String ATTRIBUTION_QUERY = "1.4.1.1";                                      //常用工具-归属地-查询
    public static final String WONDERFUL_3G = "1.4.2";                                             //常用工具-三级下载页
    public static final String OLD_COSTOMER_FEEDBACK = "1.4.2.1";                                  //常用工具-三级下载页-老用户锦囊
    public static final String WOM_SITE = "1.4.2.2";                                               //常用工具-三级下载页-务悦在线
    public static final String WOM_READ = "1.4.2.3";                                               //常用工具-三级下载页-书香联通
    public static final String WOM_MUSIC = "1.4.2.4";                                              //常用工具-三级下载页-音乐政采云


    /**
     * Area 1.6 holds two list clicks (1.6.1 and 1.6.2) and two six-way share groups: GIFT_SHARE at
     * 1.6.3 and GIFT_EXCHANGE_SHARE one level deeper at 1.6.4.1.
     */
    public static final String ACTI_LIST = "1.6"; //新版活动列表
    public static final String ACTI_LIST_CLICK = "1.6.1";//活动列表-点击

    public static final String GIFT_LIST_CLICK = "1.6.2";//礼品列表-点击

    /**
     * Parent code for the six GIFT_SHARE_ targets below, whose suffixes follow the share order
     * given at SET_SHARE_WX.
     */
    public static final String GIFT_SHARE = "1.6.3"; 
    public static final String GIFT_SHARE_WX = "1.6.3.1"; //分享到微信好友
    public static final String GIFT_SHARE_SINA = "1.6.3.2"; //分享到新浪微博
    public static final String GIFT_SHARE_TX = "1.6.3.3"; //分享到腾讯微博  
    public static final String GIFT_SHARE_QZONE = "1.6.3.4"; //分享到qq空间
    public static final String GIFT_SHARE_QQ = "1.6.3.5"; //分享到qq好友
    public static final String GIFT_SHARE_WXF = "1.6.3.6"; //分享到微信朋友圈

    public static final String GIFT_EXCHANGE = "1.6.4"; //礼品兑换
    public static final String GIFT_EXCHANGE_SHARE = "1.6.4.1"; //礼品兑换-分享
    public static final String GIFT_EXCHANGE_SHARE_WX = "1.6.4.1.1"; //分享到微信好友
    public static final String GIFT_EXCHANGE_SHARE_SINA = "1.6.4.1.2"; //分享到新浪微博
    public static final String GIFT_EXCHANGE_SHARE_TX = "1.6.4.1.3"; //分享到腾讯微博
    public static final String GIFT_EXCHANGE_SHARE_QZONE = "1.6.4.1.4"; //分享到qq空间
    public static final String GIFT_EXCHANGE_SHARE_QQ = "1.6.4.1.5"; //分享到qq好友
    public static final String GIFT_EXCHANGE_SHARE_WXF = "1.6.4.1.6"; //分享到微信朋友圈

    
    /**
     * Area 1.7 branches into 1.7.1 clicks, 1.7.2 hot items, 1.7.3 daily items, 1.7.4 item sharing
     * and 1.7.5 reward sharing.
     */
    public static final String JOB= "1.7";                                  //产品页
    public static final String JOB_CLICK="1.7.1";                           //产品页-点击产品
    public static final String JOB_HOT_WO_RENEW = "1.7.2.1";                //产品页-点击热销产品
    public static final String JOB_HOT_LIKE_BTN = "1.7.2.1.1";              //产品页—热销产品-猜你喜欢点击
    public static final String JOB_HOT_SHARE = "1.7.2.1.2";                 //产品页-分享
    public static final String JOB_HOT_WX = "1.7.2.1.2.1";                  //热销产品详情-分享到微信好友
    public static final String JOB_HOT_SINA = "1.7.2.1.2.2";                //热销产品详情-分享到新浪微博
    public static final String JOB_HOT_TX = "1.7.2.1.2.3";                  //热销产品详情-分享到腾讯微博  
    public static final String JOB_HOT_QZONE = "1.7.2.1.2.4";               //热销产品详情-分享到qq空间
    public static final String JOB_HOT_QQ = "1.7.2.1.2.5";                  //热销产品详情-分享到qq好友
    public static final String JOB_HOT_WXF = "1.7.2.1.2.6";                 //热销产品详情-分享到微信朋友圈

    public static final String JOB_RUNNING="1.7.2";                         //产品页-启动热销产品
    /**
     * Holds the same value, 1.7.3, as JOB_DAILY on the next line, so a test on the value alone
     * cannot tell these two names apart.
     */
    public static final String JOB_COMPLETE="1.7.3";                        //产品页-完成日常产品
    public static final String JOB_DAILY = "1.7.3";							//产品-完成日常产品

    public static final String JOB_DAILY_SHARE = "1.7.3.1";					//日常任务分享
    public static final String JOB_DAILY_WX = "1.7.3.1.1"; 					//分享到微信好友
    public static final String JOB_DAILY_SINA = "1.7.3.1.2";				//分享到新浪微博
    public static final String JOB_DAILY_TX = "1.7.3.1.3";  				//分享到腾讯微博
    public static final String JOB_DAILY_QZONE = "1.7.3.1.4";				//分享到qq空间
    public static final String JOB_DAILY_QQ = "1.7.3.1.5";  				//分享到qq好友
    public static final String JOB_DAILY_WXF = "1.7.3.1.6";					//分享到微信朋友圈

    public static final String JOB_DAILY_OK_SHARE = "1.7.3.2";				//日常任务完成分享
    public static final String JOB_DAILY_OK_WX = "1.7.3.2.1"; 				//分享到微信好友
    public static final String JOB_DAILY_OK_SINA = "1.7.3.2.2";				//分享到新浪微博
    public static final String JOB_DAILY_OK_TX = "1.7.3.2.3";  				//分享到腾讯微博
    public static final String JOB_DAILY_OK_QZONE = "1.7.3.2.4";			//分享到qq空间
    public static final String JOB_DAILY_OK_QQ = "1.7.3.2.5";  				//分享到qq好友
    public static final String JOB_DAILY_OK_WXF = "1.7.3.2.6";				//分享到微信朋友圈


    /**
     * Its targets have four segments (1.7.4.n), one fewer than the hot-item shares at 1.7.2.1.2.n.
     */
    public static final String JOB_SHARE="1.7.4";                           //产品分享

    public static final String JOB_WX_SHARE="1.7.4.1";                      //产品分享——微信
    public static final String JOB_SINA_SHARE="1.7.4.2";                    //产品分享——新浪
    public static final String JOB_TX_SHARE="1.7.4.3";                      //产品分享——腾讯
    public static final String JOB_QZONE_SHARE="1.7.4.4";                   //产品分享——QQ空间
    public static final String JOB_QQ_SHARE="1.7.4.5";                      //产品分享——QQ好友
    public static final String JOB_WXF_SHARE="1.7.4.6";                     //产品分享——微信朋友圈

    public static final String JOB_COMPLETE_SHARE="1.7.5";                    //领奖界面

    public static final String JOB_REWARD_WX_SHARE="1.7.5.1";                               //领奖分享——微信
    public static final String JOB_REWARD_SINA_SHARE="1.7.5.2";                             //领奖分享——新浪
    public static final String JOB_REWARD_TX_SHARE="1.7.5.3";                               //领奖分享——腾讯
    public static final String JOB_REWARD_QZONE_SHARE="1.7.5.4";                            //领奖分享——QQ空间
    public static final String JOB_REWARD_QQ_SHARE="1.7.5.5";                               //领奖分享——QQ好友
    public static final String JOB_REWARD_WXF_SHARE="1.7.5.6";                              //领奖分享——微信朋友圈


  
    
    /**
     * Area 1.8 has 21 flat children, 1.8.1 through 1.8.21, none nested deeper.
     */
    public static final String TRAFFIC_FAVORABLE="1.8";               //流量优惠
    public static final String FLOWCONTROL_TRANSACTION_10="1.8.1";    //流量管控减速10g
    public static final String FLOWCONTROL_TRANSACTION_20="1.8.2";    //流量管控减速20g
    public static final String FLOWCONTROL_TRANSACTION_30="1.8.3";    //流量管控减速30g
    public static final String FLOWCONTROL_UNSUBSCRIBE_10="1.8.4";    //流量管控退订10g
    public static final String FLOWCONTROL_UNSUBSCRIBE_20="1.8.5";    //流量管控退订20g
    public static final String FLOWCONTROL_UNSUBSCRIBE_30="1.8.6";    //流量管控退订30g
    public static final String SL_FLOWCONTROL_TRANSACTION_10="1.8.7";    //省内流量管控减速10g
    public static final String SL_FLOWCONTROL_TRANSACTION_20="1.8.8";    //省内流量管控减速20g
    public static final String SL_FLOWCONTROL_TRANSACTION_30="1.8.9";    //省内流量管控减速30g
    /**
     * The last segment reaches two digits here (10), so a parser must read each segment up to the
     * next dot rather than a single character.
     */
    public static final String SA_FLOWCONTROL_TRANSACTION_10="1.8.10";    //省外流量管控减速10g
    public static final String SA_FLOWCONTROL_TRANSACTION_20="1.8.11";    //省外流量管控减速20g
    public static final String SA_FLOWCONTROL_TRANSACTION_30="1.8.12";    //省外流量管控减速30g
    public static final String WO_TX_FLOWCONTROL_15="1.8.13";    		//我的腾讯流量管控减速15g
    public static final String WO_XL_FLOWCONTROL_15="1.8.14";    		//我的迅雷流量管控减速15g
    public static final String WO_PPTV_FLOWCONTROL_15="1.8.15";    		//我的pptv流量管控减速15
    public static final String WO_FH_FLOWCONTROL_15="1.8.16";    		//我的凤凰流量管控减速15
    public static final String SA_4G_PROVINCE_FLOWCONTROL_80="1.8.17";    		//4G省内流量管控减速80
    public static final String SA_4G_INTERNAL_FLOWCONTROL_80="1.8.18";    		//4G省外流量管控减速80
    public static final String WO_4G_TX_FLOWCONTROL_15="1.8.19";    		//我的4g腾讯流量管控减速15g
    public static final String WO_4G_PPTV_FLOWCONTROL_15="1.8.20";    		//我的4g pptv流量管控减速15g
    public static final String WO_4G_FH_FLOWCONTROL_15="1.8.21";    		//我的4g 凤凰流量管控减速15g
   
    public static final String INVITE_FRIENDS = "1.1.10";           //邀请好友
    public static final String INVITE_FRIENDS_BTN = "1.1.10.1";     //邀请好友-邀请按钮
    public static final String INVITE_FRIENDS_WX = "1.1.10.1.1"; 	//分享到微信好友
    public static final String INVITE_FRIENDS_SINA = "1.1.10.1.2";	//分享到新浪微博
    public static final String INVITE_FRIENDS_TX = "1.1.10.1.3";  	//分享到腾讯微博
    public static final String INVITE_FRIENDS_QZONE = "1.1.10.1.4";	//分享到qq空间
    public static final String INVITE_FRIENDS_QQ = "1.1.10.1.5";  	//分享到qq好友
    public static final String INVITE_FRIENDS_WXF = "1.1.10.1.6";	//分享到微信朋友圈

    /**
     * Red-bag codes fan out under RED_BAG (1.1.8), declared at the end of the class: .1 sending,
     * .2 receiving, .3 and .4 the two history lists, .5 cancel.
     */
    public static final String SEND_RED_BAG = "1.1.8.1";			//发红包
    public static final String RED_BAG_ADDRESS_LIST = "1.1.8.1.1";	//发红包-List
    public static final String RED_BAG_SEND_BTN = "1.1.8.1.2";		//发红包-发送按钮
    /**
     * The dialog buttons and the share after sending are children of RED_BAG_SEND_BTN (1.1.8.1.2),
     * six segments deep.
     */
    public static final String RED_BAG_DIALOG_SEND_BTN = "1.1.8.1.2.1";	//发红包-dialog发送按钮
    public static final String RED_BAG_DIALOG_CANCEL_BTN = "1.1.8.1.2.2";	//发红包-dialog取消按钮
    public static final String RED_BAG_SEND_SHARE = "1.1.8.1.2.3";		//发红包成功后分享
    public static final String RED_BAG_LIST_GET = "1.1.8.2.1";			//领取红包页面
    public static final String RED_BAG_LIST_GET_SHARE = "1.1.8.2.2";	//领取红包详情分享
    /**
     * Its children are 1.1.8.3.1 (RED_BAG_ALARM, in the sidebar group) and 1.1.8.3.2; the received
     * side, MY_GET_RED_BAG, has only 1.1.8.4.1.
     */
    public static final String MY_SEND_RED_BAG = "1.1.8.3";				//我发出的红包借口
    public static final String MY_SEND_YEAR_SELECT = "1.1.8.3.2";		//我发出的红包年份选择
    public static final String MY_GET_RED_BAG = "1.1.8.4";				//我收到的红包接口
    public static final String MY_GET_YEAR_SELECT = "1.1.8.4.1";		//我收到的红包年份选择
    public static final String MY_RED_BAG_CANCEL = "1.1.8.5";			//小年红包取消




    /**
     * A child of TRAFFIC_WOM (1.13), declared five lines below; area 1.13 has direct children
     * 1.13.1 to 1.13.5.
     */
    public static final String TRAFFIC_MY_COLLECT	=	"1.13.1";				//附近代表-收藏
    public static final String TRAFFIC_COLLECT_CLICK_STREET_CAREMA	=	"1.13.1.1";				//收藏-点击摄像头
    public static final String TRAFFIC_CLICK_TOUR_CAREMA	=	"1.13.2";				//点击景区摄像头
    public static final String TRAFFIC_COLLECT_BTN	=	"1.13.4";				//收藏按钮
    public static final String TRAFFIC_CANCEL_COLLECT_BTN	=	"1.13.5";				//取消收藏按钮
    public static final String TRAFFIC_WOM	=	"1.13";				//点击交通状况
    /**
     * Nests under TRAFFIC_ONE_LEVEL_LIST_QU (1.13.3) on the next line, and
     * TRAFFIC_CLICK_STREET_CAREMA (1.13.3.1.1) nests under it, making a three-level chain below
     * 1.13.
     */
    public static final String TRAFFIC_TWO_LEVEL_LIST_STREET = "1.13.3.1";//点击二级摄像头列表
    public static final String TRAFFIC_ONE_LEVEL_LIST_QU = "1.13.3";//点击一级摄像头列表
    public static final String TRAFFIC_CLICK_STREET_CAREMA	=	"1.13.3.1.1";		//点击一级区域下的二级摄像头列表

    /**
     * Area 1.11 has non-empty children only at 1.11.1, 1.11.2.n and 1.11.3.n; the nine constants
     * after G3_TEST are empty strings, equal to one another and to the other empty constants here.
     */
    public static final String G3 = "1.11"; //3g测速
    public static final String G3_TEST = "1.11.1";  //3g测速-测速按钮
    public static final String G3_TEST_CRITICIZE = "";  //3g测速-差评
    public static final String G3_TEST_SHOW_WX = "";//3g测速-显示好友分享结果
    public static final String G3_TEST_SHOW_SINA = ""; //3g测速-显示新浪分享结果
    public static final String G3_TEST_SHOW_TX = "";  //3g测速-显示腾讯分享结果
    public static final String G3_TEST_SHOW_QZONE = "";//3g测速-显示qq空间分享结果
    public static final String G3_TEST_SHOW_QQ = "";  //3g测速-显示qq好友分享结果
    public static final String G3_TEST_SHOW_WXF = ""; //3g测速-显示微信朋友圈分享结果
    public static final String G3_TEST_DETAIL = ""; //3g测速详情
    public static final String G3_TEST_SHOW = "";   //3g测速-显示初始页面


    /**
     * Its six targets use the standard share suffixes, so G3_TEST_DETAIL_WXF is 1.11.2.6.
     */
    public static final String G3_TEST_DETAIL_SHARE = "1.11.2";//3g测速-查看详情
    public static final String G3_TEST_DETAIL_WX = "1.11.2.1";//3g测速-查看详情-微信好友
    public static final String G3_TEST_DETAIL_SINA = "1.11.2.2";//3g测速-查看详情-新浪微博
    public static final String G3_TEST_DETAIL_TX = "1.11.2.3";//3g测速-查看详情-腾讯微博
    public static final String G3_TEST_DETAIL_QZONE = "1.11.2.4";//3g测速-查看详情-qq空间
    public static final String G3_TEST_DETAIL_QQ = "1.11.2.5";//3g测速-查看详情-qq好友
    public static final String G3_TEST_DETAIL_WXF = "1.11.2.6";//3g测速-查看详情-微信朋友圈
    public static final String G3_TEST_FEEDBACK_INFO = "1.11.3";//3g测速-问题反馈
    public static final String G3_TEST_FEEDBACK_INFO_SUBMIT = "1.11.3.1";//3g测速-问题反馈提交
    /**
     * Children of UTILITY_WIFI (1.10), which is declared after all of them; 1.10.1 to 1.10.8 are
     * flat except the map and shake entries, which each have one sub-code.
     */
    public static final String WIFI_REMENBER="1.10.1";                               //轻松上网-自动认证
    public static final String WIFI_FORGET_PASSWORD="1.10.2";                        //轻松上网-忘记密码
    public static final String WIFI_LOGIN="1.10.3";                                  //轻松上网-登陆AAA	
    public static final String WIFI_NEW_USER="1.10.4";                               //轻松上网-新用户
    public static final String WIFI_WLAN_MAP="1.10.5";                               //轻松上网-wlan地图
    public static final String WIFI_HOT_SPOT_CLICK="1.10.5.1";                       //轻松上网-wlan地图-点击热点
    public static final String WIFI_ROCK="1.10.6";                                   //轻松上网-摇一摇
    public static final String WIFI_ROCK_RESULT="1.10.6.1";                          //轻松上网-摇一摇连接摇到的wifi
    public static final String WIFI_CONNECT="1.10.7";                                //轻松上网-点击在线中wlan提示栏（联网中）
    public static final String WIFI_SIDCON="1.10.8";                                 //轻松上网-一键断网/连网
    public static final String UTILITY_WIFI="1.10";                                  //功能-轻松上网
    public static final String FREE_GET="";                                      //功能-免费领取流量包
    
    //宽带测速
    public static final String BROADBANDSPEED_LOGIN = "1.9.1";                                             	//宽带帮手-登录
    public static final String BROADBANDSPEED_NEWUSER = "1.9.2";                                           	//宽带帮手-新用户注册
    public static final String BROADBANDSPEED_EXPLAIN = "1.9.3";                                           	//宽带帮手-说明及预约页
    public static final String REMENBER_PASSWORD = "1.9.4";                                                	//宽带测速-记住密码
    public static final String BROADBANDSPEED_SPEEDUP = "1.9.5";                                           	//宽带测速-我要加速
    public static final String BROADBANDSPEED_SPEEDUP_CONFIRM = "1.9.5.1";                                 	//宽带加速/保存账号-确定
    public static final String BROADBANDSPEED_SPEEDUP_CANCEL = "1.9.5.2";                                  	//宽带加速/保存账号-取消
    public static final String BROADBANDSPEED_CHANGEUSER = "1.9.6";                                        	//宽带测速-切换用户
    public static final String BROADBANDSPEED_CHANGEUSER_CONFIRM = "1.9.6.1";                              	//宽带切换账号-确定
    public static final String BROADBANDSPEED_CHANGEUSER_CANCEL = "1.9.6.2";                               	//宽带切换账号-取消
    public static final String BROADBANDSPEED_STOP_SPEED = "1.9.7";                                          //宽带测速-我要停速
    public static final String BROADBANDSPEED_OK_SPEED = "1.9.7.1";                                        	//宽带停速-确定
    public static final String BROADBANDSPEED_CANCEL_SPEED = "1.9.7.2";                                    	//宽带停速-取消
    public static final String BROADBAND_SERVE = "";                                              //宽带帮手-宽带测速
    public static final String BROADBANDSPEED_ACCESS = "";                                           //宽带帮手—轻松接入
    public static final String BROADBANDSPEED_DREDGE = "";                                          //宽带帮手—闪电开通

    //业务大厅
    public static final String BUSINESS_HALL="";//业务大厅
    public static final String BUSINESS_HALL_QUERY="";//业务查询
    
    public static final String GET_RED_BAG = "1.1.8.2";  				//抢鼓包悬浮窗
    public static final String WOBEI_RECHARGE = "1.1.9";                //我呗充值
    public static final String WOBEI_RECHARGE_RECORDS = "1.1.9.1";      //我呗充值——充值记录
    public static final String WOBEI_RECHARGE_OK = "1.1.9.2";           //我呗充值——确定
    public static final String WOBEI_RECHARGE_OK_COMPLETE = "1.1.9.2.1";//我呗充值——确定结果页
    /**
     * Area 1.14 is the highest 1.x area in this class, with two children, 1.14.1 and 1.14.2.
     */
    public static final String  SIGN_IN = "1.14";      					//签到
    public static final String  SIGN_IN_BTN = "1.14.1";	   				//签到——签到
    public static final String  SIGN_WOBEI_GRAB = "1.14.2";				//签到——领取我呗按钮

    //版本升级
    public static final String ABOUT_US = "1.1.6";//侧栏——关于我们（包含版本升级）
    // 宽带绑定
    public static final String Broadband_binding = "2.0.5";             //宽带绑定
    public static final String BROADBAND_Phone_Login="2.0.5.1";           //光猫绑定
    public static final String BROADBAND_ACCOUNT_LOGIN="2.0.5.2";       //宽带账号登录
    public static final String BROADBAND_ACCOUNT_LOGIN_SUBMIT="2.0.5.2.1";//宽带账号登录—提交
    public static final String BROADBAND_SPEED_UP_ACCOUNT_LOGIN="2.0.5.3";  //宽带账号登录
    public static final String BROADBAND_SPEED_UP_SUBMIT="2.0.5.3.1";       //宽带账号登录—提交
    // 宽带续费
    public static final String BROADBAND_RENEWALS="2.0.3";//宽带续费
    public static final String BROADBAND_RENEWALS_SHARE="2.0.3.1";//宽带续费分享
    public static final String BROADBAND_RENEWALS_SHARE_WX="2.0.3.1.1";//宽带续费分享微信好友
    public static final String BROADBAND_RENEWALS_SHARE_SINA="2.0.3.1.2";//宽带续费分享新浪微博
    public static final String BROADBAND_RENEWALS_SHARE_TX="2.0.3.1.3";//宽带续费分享腾讯微博
    public static final String BROADBAND_RENEWALS_SHARE_QZONE="2.0.3.1.4";//宽带续费分享Qq空间
    public static final String BROADBAND_RENEWALS_SHARE_QQ="2.0.3.1.5";//宽带续费分享Qq好友
    public static final String BROADBAND_RENEWALS_SHARE_WXF="2.0.3.1.6";//宽带续费分享微信朋友圈
    // 我的宽带
    public static final String Broadband_Service="1.12";//我的宽带
    public static final String Broadband_Speed="1.12.1";//我的宽带——我要加速
    public static final String Broadband_Explain_Page="1.12.1.1";//我的宽带——我要加速——说明界面
    public static final String Broadband_Akey_Speed="1.12.1.2";//我的宽带——我要加速——一键加速
    public static final String Broadband_Akey_Speed_Ok="1.12.1.2.1";//我的宽带——我要加速——一键加速——确定
    public static final String Broadband_Akey_Speed_Cancle="1.12.1.2.2";//我的宽带——我要加速——一键加速——取消
    public static final String Broadband_Modify_Speedtime="1.12.1.3";//我的宽带——我要加速——修改加速时段
    public static final String Broadband_Modify_Speed_Ok="1.12.1.3.1";//我的宽带——我要加速——修改加速时段——确定
    public static final String Broadband_Modify_Speed_Cancle="1.12.1.3.2";//我的宽带——我要加速——修改加速时段——取消
    public static final String Broadband_Stop_Speed="1.12.1.4";//我的宽带——我要加速——取消加速
    public static final String Broadband_Stop_Speed_Ok="1.12.1.4.1";//我的宽带——我要加速——取消加速——确定
    public static final String Broadband_Stop_Speed_Cancle="1.12.1.4.2";//我的宽带——我要加速——取消加速——取消
    /**
     * Three parallel branches follow, install .1, machine .2 and repair .3, each with select-type
     * as the fifth segment and details as the sixth, for example BROADBAND_REPAIR_SELECT_DETAILS
     * at 1.12.2.3.1.1.
     */
    public static final String BROADBAND_TREATMENT_PROGRESS="1.12.2";//我的宽带——办理进度
    public static final String BROADBAND_INSTALL_PROGRESS="1.12.2.1";//我的宽带——办理进度——点击安装态
    public static final String BROADBAND_INSTALL_SELECT_TYPE="1.12.2.1.1";//我的宽带——办理进度——选择类型进入进度
    public static final String BROADBAND_INSTALL_SELECT_DETAILS="1.12.2.1.1.1";//我的宽带——办理进度——进入详情
    public static final String BROADBAND_MACHINE_PROGRESS="1.12.2.2";//我的宽带——办理进度——点击终端态
    public static final String BROADBAND_MACHINE_SELECT_TYPE="1.12.2.2.1";//我的宽带——办理进度——选择类型进入进度
    public static final String BROADBAND_MACHINE_SELECT_DETAILS="1.12.2.2.1.1";//我的宽带——办理进度——进入详情
    public static final String BROADBAND_REPAIR_PROGRESS="1.12.2.3";//我的宽带——办理进度——点击维修态
    public static final String BROADBAND_REPAIR_SELECT_TYPE="1.12.2.3.1";//我的宽带——办理进度——选择工单进入时间
    public static final String BROADBAND_REPAIR_SELECT_DETAILS="1.12.2.3.1.1";//我的宽带——办理进度——选择工单进入时间——进入详情
    // 我的宽带
    public static final String Broadband_Bind="1.12.3";//绑定宽带账号绑定
    public static final String Broadband_BandNum_Login="1.12.3.2";//绑定宽带账号绑定——登录宽带
    public static final String Broadband_BandNum_Submit="1.12.3.2.1";//绑定宽带账号绑定——登录宽带——提交
    public static final String Broadband_Wo_Login="1.12.3.1";//绑定宽带账号绑定——账号登录（我的联通）
    public static final String Broadband_SpeedNum_Login="1.12.3.3";//绑定宽带账号绑定——账号登录(加速宽带账号")
    public static final String Broadband_SpeedNum_Submit="1.12.3.3.1";//绑定宽带账号绑定——账号登录（加速宽带账号）——提交
    public static final String Broadband_NewUser="1.12.3.3.1.1";//绑定宽带账号绑定——账号登录（加速宽带账号）——新用户办理宽带
    public static final String Broadband_NewUser_Register="1.12.3.3.1.1.1";//绑定宽带账号绑定——账号登录（加速宽带账号）——新用户办理宽带——注册
    // 我的宽带
    public static final String Broadband_FAULT="1.12.4";//故障申报
    public static final String Broadband_PERFECT_INFORMATION = "1.12.4.1";				//完善资料
    public static final String BROADBAND_MODIFY_USER_NAME="1.12.4.4";            //修改用户名
    public static final String Broadband_MODIFY_INFORMATION="1.12.4.2";        //修改资料
    public static final String Broadband_MODIFY_ADDRESS="1.12.4.3";        //修改地址
    public static final String BROADBAND_CANCEL_LIST="1.12.4.7";        //申报列表
    public static final String Broadband_FAULT_NEXT="1.12.4.5";        //故障申报-下一步
    public static final String Broadband_FAULT_SUBMIT="1.12.4.6";        //故障申报-提交
    public static final String Broadband_STEP_ONE="1.12.4.8";        //故障申报-查看详情

    /**
     * Parent of every 1.1.8.n code in the class, though all of them are declared above it.
     */
    public static final String  RED_BAG = "1.1.8";         //侧边栏-红包
    /**
     * The third child of UTILITY_TOOL (1.4), after ATTRIBUTION (1.4.1) and WONDERFUL_3G (1.4.2)
     * near the top of the class.
     */
    public static final String CAPTURE = "1.4.3";         //工具箱-扫一扫
  
}
