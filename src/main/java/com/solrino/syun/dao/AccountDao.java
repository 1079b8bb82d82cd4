/*
 * Contract for storing user names and reading them all back as a list.
 */
package com.solrino.syun.dao;

import java.util.List;

/**
 * Description 登录过的账号记录
 */

public interface AccountDao {
    boolean insert(String userName);
    List<String> queryAll();
}
