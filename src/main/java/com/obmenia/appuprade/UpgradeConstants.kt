package com.obmenia.appuprade

/**
 * Event posted once an upgrade check has finished without error.
 */
class UpgradeConstants
