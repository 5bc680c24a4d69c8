/*
 * Byte type codes 1 to 9 that tag kinds of CRM records, such as clients, deals, cases and tasks,
 * along with endpoint paths for updating, counting, searching, clearing and query-based removal of
 * indexed CRM data.
 */
package com.zentevio.mobile.crm.index;

public class CrmDataIdxConstant {

	public static Byte TYPE_CLIENT = 1; // 客户
	public static Byte TYPE_DEAL = 2; // 商机
	public static Byte TYPE_CASEBOX = 3; // 案件
	public static Byte TYPE_CLIENTorDeal_RECORD = 4; //客户或者商机里的客户联系记录
	public static Byte TYPE_CLIENTorDeal_RECORD_TASK = 5; //客户或者商机里的客户联系记录的后续任务
	public static Byte TYPE_CASE_RECORD = 6; //案件的记录
	public static Byte TYPE_CASE_TASK = 7; //案件里的记录的任务
	public static Byte TYPE_TASK = 8; //独立任务
	public static Byte TYPE_OPPORTUNITY = 9;
	

	/**
	 * Each path starts with a slash and carries no host.
	 */
	public static String update = "/crm/data/update.json";
	public static String count = "/crm/data/search/count.json";
	public static String search = "/crm/data/search.json";
	public static String clear = "/crm/data/clear.json";
	public static String removeByQuery = "/crm/data/removeByQuery.json";
}
