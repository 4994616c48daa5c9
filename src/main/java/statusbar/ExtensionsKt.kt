/*
 * Context and Number helpers for pixel sizes, plus a typed lookup in untyped maps.
 * getValueOrDefault picks a conversion from the runtime type of def by parsing the string form of
 * the map value, and it falls back to def on a missing key or any Exception, which it logs.
 */
package statusbar

import android.content.Context
import android.content.res.Resources
import androidx.annotation.DimenRes
import com.blankj.utilcode.util.LogUtils

fun Context.getDimenPixelSize(@DimenRes dimenId:Int): Int {
    return try {
        resources.getDimensionPixelSize(dimenId)
    } catch (e: Exception) {
        // Any failure in the resource lookup yields 10dp converted with the system density instead
        // of propagating.
        10.dpToPx()
    }
}

fun Number.dpToPx(): Int {
    val scale = Resources.getSystem().displayMetrics.density
    // Adding 0.5 before truncation rounds to the nearest integer: at density 2.0, 10.3dp gives
    // 20.6 + 0.5 = 21.1, so 21.
    return (this.toFloat() * scale + 0.5f).toInt()
}

@Suppress("UNCHECKED_CAST")
/**
 * 获取v对应的key值
 * 通过判断def的类型来选择不同的返回值
 */
fun <T : Any> Map<*, *>.getValueOrDefault(key: String, def: T): T {
    try {
        when (def) {
            is String -> {
                return (this[key]?.toString() ?: def) as T
            }

            is Int -> {
                // Parsing through Float accepts decimal strings, so "3.7" becomes 3.7f and then 3.
                return (this[key]?.toString()?.toFloat()?.toInt() ?: def) as T
            }

            is Long -> {
                return (this[key]?.toString()?.toLong() ?: def) as T
            }

            is Boolean -> {
                return (this[key]?.toString()?.toBoolean() ?: def) as T
            }

            is Float -> {
                return (this[key]?.toString()?.toFloat() ?: def) as T
            }

            else -> {
                //兼容由于各种情况原代码类型与实际返回类型不一致的情况
                //获取Map里面key对应的值的类型
                val typeThis = this[key]?.javaClass?.simpleName ?: return def
                //获取实际要强转成的类型
                val typeDef = def.javaClass.simpleName

                if (typeThis == typeDef) {
                    return this[key] as T
                }

                val curStr = this[key]?.toString()
                if (curStr != null) {
                    if (typeThis != "Boolean" && typeDef == "Boolean") {
                        return def
                    }
                    if (typeThis == "Boolean") {
                        return def
                    }
                    return when (typeDef) {
                        "String" -> curStr as T
                        "Integer" -> curStr.toFloat().toInt() as T
                        "Float" -> curStr.toFloat() as T
                        "Boolean" -> curStr.toBoolean() as T
                        "Double" -> curStr.toDouble() as T
                        else -> {
                            this[key] as T
                        }
                    }
                }
                return def
            }
        }
    } catch (e: Exception) {
        LogUtils.e("getVException$e")
    }
    return def
}
