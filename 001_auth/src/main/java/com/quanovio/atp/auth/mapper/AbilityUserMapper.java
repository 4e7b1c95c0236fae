/*
 * MyBatis mapper interface over user records keyed by a String userId; write methods return an int
 * row count, and the username lookup returns a list that callers filter themselves, as
 * UserRepository and the login service do by user status.
 */
package com.quanovio.atp.auth.mapper;

import com.quanovio.atp.auth.model.po.AbilityUserPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 用户信息表
 */
public interface AbilityUserMapper {
    int deleteByPrimaryKey(String userId);

    /**
     * 删除
     *
     * @param userIds
     * @return
     */
    int deleteByPrimaryKeyIn(List<String> userIds);

    int insert(AbilityUserPo record);

    int insertSelective(AbilityUserPo record);

    AbilityUserPo selectByPrimaryKey(String userId);

    int updateByPrimaryKeySelective(AbilityUserPo record);

    int updateByPrimaryKey(AbilityUserPo record);

    /**
     * The list is bound under the name "list" so the batch statements can refer to it by that
     * name.
     */
    int updateBatch(@Param("list") List<AbilityUserPo> list);

    int batchInsert(@Param("list") List<AbilityUserPo> list);

    /**
     * 根据用户名查询用户信息
     *
     * @param username
     * @return
     */
    List<AbilityUserPo> selectByUsername(@Param("username") String username);

    /**
     * 分页查询用户列表
     *
     * @param username
     * @param userStatus
     * @return
     */
    List<AbilityUserPo> selectUserPage(@Param("username") String username, @Param("userStatus") Integer userStatus);
}
