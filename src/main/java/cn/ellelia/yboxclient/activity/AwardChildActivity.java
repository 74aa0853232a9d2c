package cn.ellelia.yboxclient.activity;

/**
 * 奖品互动活动界面
 */
public class AwardChildActivity extends AwardActivity
{
}
