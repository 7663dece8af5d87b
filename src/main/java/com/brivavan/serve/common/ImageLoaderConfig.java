package com.brivavan.serve.common;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for Universal Image Loader.
 */
public class ImageLoaderConfig {
    /**商品图片: 内存和磁盘缓存*/
    public static DisplayImageOptions mHallIconLoaderOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
}
