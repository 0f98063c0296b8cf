/*
 * Checks email addresses against Android's email pattern. It also splits a recipient string into
 * name/address pairs and keeps only pairs whose address passes that check.
 */
package com.obmenia.waiverforever.utils

import android.util.Patterns
import java.util.regex.Pattern

object EmailParser {
    private val passwordPattern: Pattern = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d_\$@!%*#?&]{8,}$")

    @JvmStatic
    fun isValidEmail(target: CharSequence?) = !target.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(target).matches()

    fun parseRecipients(input: String): List<Pair<String, String>> {
        input.split("")

        return input
                .split("[；;]".toRegex())
                .map { input ->
                    val input = input.trim()

                    when {
                        input.contains(">") -> {
                            input.split("<").run {
                                if (size == 2) {
                                    get(0).trim() to get(1).substring(0, get(1).length - 1).trim()
                                } else {
                                    null
                                }
                            }
                        }
                        else -> {
                            input.split("@").run {
                                if (size == 2) {
                                    get(0).trim() to input.trim()
                                } else {
                                    null
                                }
                            }
                        }
                    }
                }
                .filterNotNull()
                .filter { isValidEmail(it.second) }
    }
}
