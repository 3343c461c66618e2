/*
 * Holds the purchase tables that are read by one shared product index: yiDongMMsku and unArr give
 * each product's billing code for the two billing channels, payType its item name and rubyNum its
 * ruby count. Entries at the same index describe the same product, so a new item must go at the
 * same position in every table.
 */
package com.veldelia.game.billing;

/**
 * rubyNum has 22 entries against 21 in the other tables, and every slot without a ruby amount,
 * index 0 included, holds 1. mProductNum is not final, so it can differ from PRODUCT_NUM, which
 * only gives its start value of 1.
 */
public class PriceCons {


	/**商品個數**/
	public static final int PRODUCT_NUM = 1;

	/**
	 * 移动MM开发者appID
	 */
	public static final String APPID = "YOUR_MM_APP_ID";
	/**
	 * 移动MM密钥
	 */
	public static final String APPKEY = "YOUR_MM_APP_KEY";
	/**
	 * 移动MM billingID
	 */
	public static final String[] yiDongMMsku = {
		"", 
		"30000871492130",             //1 钻石：20
		"30000871492116",            //2 钻石：65
		"30000871492117",            //3 钻石：120
		"30000871492118",            //4 钻石：260
		"",
		"",
		"",
		"",
		"",
		"30000871492119",
		"30000871492120",
		"30000871492123",
		"30000871492121",
		"30000871492124",
		"30000871492125",
		"30000871492126",
		"30000871492127",
		"30000871492128",
		"30000871492129",
		"30000871492122"
	};


	/**
	 * 联通沃商店billingID
	 */
	public static String[] unArr = {
		"", 
		"001",             //1 钻石：20
		"002",            //2 钻石：65
		"003",            //3 钻石：120
		"004",            //4 钻石：260
		"",
		"",
		"",
		"",
		"",
		"008",
		"021",
		"014",
		"010",
		"017",
		"018",
		"019",
		"020",
		"022",
		"015",
		"011"
	};

	
	/**当前价格种数**/
	public static int mProductNum = PRODUCT_NUM;
	
	/**
	 * 当前购买列表
	 */
	public static String[] payType = {
		"", 
		"pay_20ruby",             //1 钻石：20
		"pay_65ruby",            //2 钻石：65
		"pay_120ruby",            //3 钻石：120
		"pay_260ruby",            //4 钻石：260
		"pay_1500ruby",   //5 钻石：1500
		"pay_4000ruby",            //6 钻石：4000
		"",
		"",
		"pay_unlockmission",
		"pay_onekey",
		"pay_revive",
		"pay_allobtain",
		"pay_proppack",
		"pay_jinruibingpack",//晶睿兵种包
		"pay_zhihuiguanpack",
		"pay_weizhentianpack",   //威震天兵种包
		"pay_xinshoupack",   //新手福利包
		"pay_tenmissiles",    //发射10个导弹
		"pay_tehuipack",    //限时特惠
		"pay_rubypack"    //钻石福利礼包
	};

	/**
	 * 每个购买项的宝石数量
	 */
	public static int[] rubyNum  = {
		1, 
		20,             //1 钻石：20
		65,            //2 钻石：65
		120,            //3 钻石：120
		260,            //4 钻石：260
		1500,   //5 钻石：1500
		4000,   //6 钻石：4000
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		
	};

	
	
}
