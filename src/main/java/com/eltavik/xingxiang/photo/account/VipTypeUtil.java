/*
 * Maps the server's vipType codes to the VIP plan names shown on screen.
 */
package com.eltavik.xingxiang.photo.account;

import com.eltavik.xingxiang.photo.loginAndVip.model.VipGoodsModel;

/**
 * Names a user's vipType with the plan names of VipGoodsModel.
 */
public final class VipTypeUtil {

    public static String vipTypeName(String vipType) {
        if ("0".equals(vipType)) {
            return VipGoodsModel.FOREVER_VIP;
        } else if ("1".equals(vipType)) {
            return VipGoodsModel.MONTH_VIP;
        } else if ("2".equals(vipType)) {
            return VipGoodsModel.YEAR_VIP;
        }
        // Any other code, null included, falls back to this fixed label.
        return "普通用户";
    }
}
