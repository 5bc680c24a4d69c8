package com.zentevio.mobile.wb2.domain.oa;

/**
 * OA详情的标记接口
 */
public interface OaDetail {

}
