/*
 * Groups fixed string and integer values as nested classes of an interface, so each is reached as
 * ConstantBase.Group.NAME: log error labels, protocol names with codes, Redis key prefixes,
 * message codes and channels, sync modes, user statuses, plugin implementation names and
 * token-refresh field names. RedisTokenKey.get is the only logic, joining the fields of a
 * RedisTokenNameBo into one key. The prefixes here carry no version; ConstantBaseVersion builds
 * versioned copies of several of them at startup.
 */
package com.quanovio.atp.base.constant;

import com.quanovio.atp.base.model.RedisTokenNameBo;

/**
 * @Description 常量
 */
public interface ConstantBase {

    /**
     * Classes nested in an interface are implicitly public and static, so each group is used
     * without any instance.
     */
    class LogPlatErrorType {
        public static final String PROGRAM_ERROR = "程序报错";
        public static final String LANDING_RETURN = "异常返回";
    }

    class LogPlatErrorSortType {
        public static final String TIME_DESC = "时间降序";
        public static final String COUNT_DESC = "次数降序";
    }

    /**
     * Each scheme name is paired with a boxed Integer code, http with 0 and https with 1; compare
     * the codes with equals rather than ==.
     */
    class Http {
        public static final String HTTP = "http";
        public static final Integer HTTP_INT = 0;
        public static final String HTTPS = "https";
        public static final Integer HTTPS_INT = 1;

    }

    /**
     * redis key 常量
     */
    class RedisKey {
        /**
         * Prefixes ending in a hyphen are meant to be followed by an id. Names wrapped in braces
         * are Redis Cluster hash tags, so every key built from one such prefix hashes to the same
         * slot.
         */
        public static class Path {

            //项目管理端用于管理与主节点的连接
            public static final String MASTER_NAME = "atp-admin-master-node";
            //用于记录各web节点的信息
            public static final String WEB_NODES = "atp-web-heartbeat-monitor";
            //用于记录各web节点的list
            public static final String WEB_NODES_LIST = "atp-web-heartbeat-list";
            //与跳转相关的监控内容
            public static final String WEB_NODES_HEARTBEAT = "{atp-node-web-heartbeat}-";
            //用户表存放用redis前缀
            public static final String USER_AUTHS = "atp-user-auth-";
            //微服务鉴权使用
            public static final String BADDIE_AUTHS = "atp-baddie-auth-";
            //管理端上送信息
            public static final String ABILITY_PLATFORM_PUSH = "atp-push-";
            //集群专用
            public static final String CLUSTER = "cluster-";
            //节点用
            public static final String NODE = "node-";
            //常用为atp- 或者 atp-上送信息
            public static final String ATP = "atp-";
            //tokenRedis使用
            public static final String PLUGIN = "plugin-";
            //tokenUser使用
            public static final String CONTAIN_TOKEN_HPC = "containTokenHPC-";
            //错误统计使用
            public static final String ABILITY_PLATFORM_ERROR = "{atp-error}-";
        }

        /**
         * Some values differ from their field names (SYNC holds SYNC_DATA, INIT holds INIT_NODE),
         * so matching has to use the value, not the name.
         */
        public static class Code {
            public static final String SYNC = "SYNC_DATA";
            public static final String INCR_SYNC = "INCREMENT_SYNC_DATA";
            public static final String DEPLOY = "DEPLOY_SERVICE";
            public static final String CHECK = "CHECK_MODIFY";
            public static final String PROCESSED = "PROCESSED";
            public static final String PLUGIN = "PLUGIN";
            public static final String NOTIFY0 = "NOTIFY";
            public static final String INIT = "INIT_NODE";
            public static final String CONGESTION = "CONGESTION";
            public static final String HEARTBEAT = "HEARTBEAT";
            public static final String PUBSUB = "PUBSUB";
            public static final String DEPLOY_RETURN = "DEPLOY_RETURN";

            public static final String TOKEN_REFRESH = "TOKEN_REFRESH";

            public static final String MQ_OPERATION_QUEUE = "MQ_OPERATION_QUEUE";
        }

        /**
         * Channels come in pairs by direction, web to admin and admin to web, with a separate pair
         * reserved for sync data.
         */
        public static class MsgChannel {
            public static final String WEB_TO_ADMIN_MSG = "ability-platform-msg-web-to-admin";
            public static final String ADMIN_TO_WEB_MSG = "ability-platform-msg-admin-to-web";
            public static final String TO_WEB_PLUGIN_MSG = "ability-platform-msg-to-web-plugin";
            public static final String TO_ADMIN_PLUGIN_MSG = "ability-platform-msg-to-admin-plugin";

            public static final String SYNC_DATA_WEB_TO_ADMIN_MSG = "ability-platform-sync-data-web-to-admin";
            public static final String SYNC_DATA_ADMIN_TO_WEB_MSG = "ability-platform-sync-data-admin-to-web";
        }

        public static class Msg {
            //触发web节点监听消息
            public static final String MESSAGE = "触发web节点监听消息";
        }

        public static class SyncData {
            /**
             * A JSON document that lists every data kind under its group (ability, app, plugin,
             * systemCode, exception) with an empty clusterIds array, and it ends with a newline
             * character.
             */
            public static final String ALL = "{\"ability\":[\"abilityBasic\",\"abilityRelation\"],\"app\":[\"app\",\"region\"],\"plugin\":[\"plugin\"],\"systemCode\":[\"systemCode\"],\"exception\":[\"exception\"],\"clusterIds\":[]}\n";
        }
    }

    /**
     * Same three values as PubSubSystemTypeConstant.
     */
    class SyncWay {
        public static final String API = "api";
        public static final String REDIS = "redis";
        public static final String MQ = "mq";
    }

    /**
     * The codes do not follow declaration order: DISABLE is 0, ENABLE 1, LOCK 2 and DELETE 3.
     */
    class UserStatus {
        public static final Integer ENABLE = 1;
        public static final Integer DISABLE = 0;
        public static final Integer LOCK = 2;
        //删除
        public static final Integer DELETE = 3;
    }

    class PluginCImplClass {
        public static final String HPC = "hpartyCheck";
        public static final String G3PLUS_HPC = "g3PlusHPC";
        public static final String JD_HPC = "jdHpartyCheck";
        public static final String MULTI_HPC = "multiTokenHPC";
        public static final String CONTAIN_TOKEN_HPC = "containTokenHPC";

        /**
         * Appended to an implementation name, e.g. HPC + ADVANCED gives "hpartyCheck-Advanced".
         */
        public static class EXT {
            public static final String ADVANCED = "-Advanced";
        }
    }

    class TokenRefresh {
        public static class Special {
            public static final String SCRIPT_JUMP_OVER = "script-jump-over";
            public static final String INVALID = "invalid";
        }

        public static class Field {
            //脚本存放位置
            public static final String SCRIPT_MAP = "scriptMap";
            //对应的map key
            public static final String ROOT = "atp";
            //拼接后的token tamp
            public static final String TOKEN_PATH = "tokenPath";
            //条件结合appends拼接form表单数据
            public static final String APPENDS = "appends";
            //tcu是否有值
            public static final String TCU = "tcu";
            //根据插件去设置对应token放到哪个header中
            public static final String TOKEN_HEADER = "tokenHeader";
            //token的位置
            public static final String TOKEN_POSITION = "tokenPosition";
            //调用协议
            public static final String CALL_PROTOCOL = "callProtocol";
            //存放token拼接规则
            public static final String TOKEN_RULE = "tokenRule";
            //token过期时间用
            public static final String EXPIRES_RULE = "expiresRule";

        }
    }

    interface RedisTokenKey {
        static String get(RedisTokenNameBo redisTokenNameBo) {
            // Plugin type and cluster id are joined with no separator and the other fields with
            // hyphens, e.g. type "p", cluster "1", plugin "2", account "3", key "k" gives
            // "atp-p1-2-3-k". Null fields become the text "null". The "atp-" prefix is fixed and
            // ignores the configured version.
            return "atp-" + redisTokenNameBo.getPluginType() + redisTokenNameBo.getClusterId() + "-" + redisTokenNameBo.getPluginId() + "-" + redisTokenNameBo.getAccId() + "-" + redisTokenNameBo.getOapKey();
        }
    }
}
