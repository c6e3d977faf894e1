package com.galravio.cloud_comm.bsjcloud.company.main;

import com.galravio.cloud_comm.bsj.main.BaseActivity;

/**
 * 登录
 */
public class CloudLoginActivity extends BaseActivity {
}
