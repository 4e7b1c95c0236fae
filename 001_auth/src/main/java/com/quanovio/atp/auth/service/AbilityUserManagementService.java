package com.quanovio.atp.auth.service;

import com.quanovio.atp.auth.model.bo.req.UserAddReqBo;
import com.quanovio.atp.auth.model.bo.req.UserChangePwdReqBo;
import com.quanovio.atp.auth.model.bo.req.UserQueryReqBo;
import com.quanovio.atp.auth.model.bo.req.UserResetPwdReqBo;
import com.quanovio.atp.auth.model.bo.rsp.UserPageRspBo;
import com.quanovio.portalcommon.model.bo.RspBO;

/**
 * 用户管理服务
 */
public interface AbilityUserManagementService {

    /**
     * 查询用户列表
     * @param queryReqBo
     * @return
     */
    RspBO<UserPageRspBo> queryUserList(UserQueryReqBo queryReqBo);

    /**
     * 新增用户
     * @param addReqBo
     * @return
     */
    RspBO<String> addUser(UserAddReqBo addReqBo);

    /**
     * 删除用户
     *
     * @param userId
     * @return
     */
    RspBO<String> deleteUser(String userId);

    /**
     * 锁定用户
     *
     * @param userId
     * @return
     */
    RspBO<String> lockUser(String userId);

    /**
     * 解锁用户
     *
     * @param userId
     * @return
     */
    RspBO<String> unlockUser(String userId);

    /**
     * 修改用户密码
     *
     * @param changePwdReqBo
     * @return
     */
    RspBO<String> changePassword(UserChangePwdReqBo changePwdReqBo);

    /**
     * 重置密码
     *
     * @param userResetPwdReqBo
     * @return
     */
    RspBO<String> resetPassword(UserResetPwdReqBo userResetPwdReqBo);
}
