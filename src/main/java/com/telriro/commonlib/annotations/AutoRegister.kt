package com.telriro.commonlib.annotations

/**
 * 标注在页面类上：页面创建时注册 EventBus，销毁时注销
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class AutoRegister
