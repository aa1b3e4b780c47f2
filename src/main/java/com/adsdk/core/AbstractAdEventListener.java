package com.adsdk.core;

/**
 * @Description A default implementation of AdEventListener. Use this as a base class
 *              and only override the methods you need.
 */
public abstract class AbstractAdEventListener extends AdEventAdapter {
}
