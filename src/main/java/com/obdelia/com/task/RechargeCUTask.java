package com.obdelia.com.task;

/**
 * 联通充值任务。RechargeSMSCUActivity 只把它用作字段类型 (从不创建); 联通下单在该界面的 GetOrderNoAsynTask 中完成。
 */
public class RechargeCUTask {
}
