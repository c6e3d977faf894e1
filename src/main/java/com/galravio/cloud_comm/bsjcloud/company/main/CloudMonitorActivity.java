package com.galravio.cloud_comm.bsjcloud.company.main;

import com.galravio.cloud_comm.bsj.main.BaseActivity;

/**
 * 企业用户监控
 */
public class CloudMonitorActivity extends BaseActivity {
}
