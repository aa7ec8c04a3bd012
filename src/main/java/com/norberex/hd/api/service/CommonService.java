/*
 * Declares account endpoints in the okgogo annotated-service form: each method carries a relative
 * @Get or @Post path and @Param-named arguments, and returns an OkGo Request. The paths have no
 * leading slash, which fits the slash-terminated base URL that RetrofitUtil sets. The endpoints
 * cover the referral QR code, an upload token, banners, bank-card binding, the bank list and
 * withdrawal.
 */
package com.norberex.hd.api.service;

import com.lzy.okgo.request.base.Request;
import com.dalvanix.okgogo.annotation.Get;
import com.dalvanix.okgogo.annotation.Headers;
import com.dalvanix.okgogo.annotation.MD5Param;
import com.dalvanix.okgogo.annotation.Param;
import com.dalvanix.okgogo.annotation.Post;

public interface CommonService {
    @Post("user/recomendUser/get")
    Request getQRCodeUrl();

    @Get("user/getQiniuToken")
    Request getQiniuToken();


    @Get("advert/index/list")
    Request getBanners(@Param("city") String city, @Param("state") int position);

    /**
     * Both bank-card calls declare a form-urlencoded UTF-8 content type for their posted fields.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @Post("user/withdraw/bindBankcard/add")
    Request addBankCard(@Param("bankId") String bankId, @Param("bankAccount") String bankAccount,
                        @Param("realName") String realName, @Param("bankPhone") String bankPhone,
                        @Param("bankAccountPro") String bankAccountPro, @Param("identity") String identity,
                        @Param("bankBranch") String bankBranch, @Param("bankPoint") String bankPoint,
                        @Param("bankPointBranch") String bankPointBranch, @Param("bankBranchNo") String bankBranchNo);

    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @Post("user/withdraw/bindBankcard/update")
    Request modifyBankCard(@Param("id") String id, @Param("bankId") String bankId, @Param("bankAccount") String bankAccount,
                           @Param("realName") String realName, @Param("bankPhone") String bankPhone,
                           @Param("bankAccountPro") String bankAccountPro, @Param("identity") String identity,
                           @Param("bankBranch") String bankBranch, @Param("bankPoint") String bankPoint,
                           @Param("bankPointBranch") String bankPointBranch, @Param("bankBranchNo") String bankBranchNo);

    @Get("user/withdraw/bindBankcard/get")
    Request getBindBankCards();

    @Get("user/banks/get")
    Request getBanks();

    @Post("user/withdraw/add")
    Request withdraw(@Param("withdrawAmount") String amount, @MD5Param("password") String password);
}
