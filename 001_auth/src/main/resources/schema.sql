CREATE TABLE IF NOT EXISTS ability_user (
    user_id         VARCHAR(64)  NOT NULL PRIMARY KEY,
    username        VARCHAR(64)  NOT NULL,
    password        VARCHAR(256) NOT NULL,
    roles           VARCHAR(256),
    user_status     INT          NOT NULL DEFAULT 1,
    last_login_ip   VARCHAR(64),
    last_login_time DATETIME(3),
    update_time     DATETIME(3),
    KEY idx_ability_user_username (username)
) DEFAULT CHARSET = utf8mb4;

-- Seed account admin / Admin@123 (role ADMIN), encrypted as UserCipher does with the shipped ability.jwt.secret-key.
INSERT IGNORE INTO ability_user (user_id, username, password, roles, user_status, update_time)
VALUES ('admin', 'admin',
        '15dc6c7da24c2176a37ddc9f39c77ff58d7c952b58be063250fa55fa8bb14222b226839038d0201b789b40f9fc34c2f9',
        'f116a94c7b1347e0e747151357abaa25', 1, NOW(3));
