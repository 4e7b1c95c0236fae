/*
 * Lombok bean pairing a list of plugin ids with an organization id, built through @Builder or
 * either generated constructor.
 */
package com.quanovio.atp.base.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TokenRefreshBo {
    /**
     * 插件ID
     */
    private List<Long> pluginIds;

    /**
     * 机构ID
     */
    private String orgId;
}
