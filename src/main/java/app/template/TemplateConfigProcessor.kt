/*
 * Walks a template config's doc_content array and normalizes each field's logic block. Each
 * top-level field gets applyLogicHidden; container fields then pass their direct child fields to
 * applyLogicHidden only, and phone fields go to PhoneView. A field keeps logic only if it has
 * conditions, and such a field starts hidden unless hidden is already set. Version checking and
 * logic evaluation are separate entry points.
 */
package app.template

import com.obmenia.template.component.PhoneView
import com.obmenia.waiverforever.utils.VersionComparator
import com.json.JSONException
import json.JsonArray
import json.JsonData
import mobile.Mobile

object TemplateConfigProcessor {
    @JvmField val instance = this

    /**
     * 处理字段列表，为其中每个字段应用逻辑隐藏
     */
    private fun processFields(config: JsonData) {
        // Children get only applyLogicHidden, so a nested container or phone field is not
        // processed further; each element must be a JsonData or the cast throws.
        config.optArray("fields")?.forEach { applyLogicHidden(it as JsonData) }
    }


    /**
     * 处理单个字段：
     * 1. 应用逻辑隐藏
     * 2. 如果是容器类型，为其嵌套字段应用逻辑隐藏
     * 3. 如果是电话类型，交给 PhoneView 处理
     */
    private fun processField(field: JsonData) {
        // 为当前字段应用逻辑隐藏规则
        applyLogicHidden(field)

        // 根据字段类型进一步处理
        when (field.optString("type")) {
            "container_field" -> processFields(field) // 处理嵌套字段
            "phone_field" -> PhoneView.applyCustomCountryDefault(field) // 交给 PhoneView 处理
        }
    }

    /**
     * 针对字段应用逻辑隐藏规则
     * @param field 要处理的字段配置
     */
    private fun applyLogicHidden(field: JsonData) {
        // 1. 提取字段的逻辑配置（可能为null）
        var logic: JsonData? = field.optObject("logic")

        // 2. 验证逻辑配置的有效性
        // 如果逻辑非空但未包含预期的"conditions"，则视为无效并从字段中移除
        if (logic != null && !logic.has("conditions")) {
            // A logic block without conditions is dropped, so {"logic":{}} ends with no logic and
            // no added hidden flag.
            field.remove("logic")
            logic = null
        }

        // 3. 处理隐藏逻辑
        if (logic != null) {
            // 仅在尚未包含隐藏状态时处理
            if (!field.has("hidden")) {
                try {
                    // 添加隐藏标志
                    field.put("hidden", true)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 处理整个模板配置中的各字段
     * @param templateConfig 包含完整模板结构的JSON对象
     */
    fun processDocContent(templateConfig: JsonData) {
        templateConfig.optArray("doc_content")?.forEach { processField(it as JsonData) }
    }

    /**
     * 将 "7.0" 与模板版本比较，结果 >= 0 时返回 true
     */
    fun isVersionAtLeast70(templateConfig: JsonData) = VersionComparator.compareVersions("7.0", templateConfig.getString("version"), 1) >= 0


    /**
     * Both arrays are passed as JSON text, and the returned string comes straight from
     * Mobile.processLogic.
     */
    @Throws(Exception::class)
    fun runLogic(fieldConfigs: JsonArray, fieldSigned: JsonArray): String = Mobile.processLogic(fieldConfigs.toString(), fieldSigned.toString())

}
