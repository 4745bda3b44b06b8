package com.brinovo.smartmooc.entity;

import java.io.Serializable;

/**
 * 数据实体标记接口，所有的领域对象实体都需要实现该接口
 */
public interface IEntity extends Serializable {
}
