package com.quadatec.supervod.bean;

/**
 * 电影类，template为0时的详情数据
 */
public class FilmAsset extends MediaAsset {

}
