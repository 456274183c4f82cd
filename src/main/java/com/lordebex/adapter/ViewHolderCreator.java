/*
 * Factory interface; createHolder returns a new holder of the type parameter.
 */
package com.lordebex.adapter;

/**
 * Holder创建接口
 * 
 * 
 */
public interface ViewHolderCreator<Holder> {

    public Holder createHolder();
}
