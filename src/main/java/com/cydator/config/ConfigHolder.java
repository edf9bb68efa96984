package com.cydator.config;

import com.cydator.model.IconFiles;

/**
 * 全局配置持有者，供各处读取当前配置
 */
public class ConfigHolder {
    
    public static IconFiles config;
    
}
