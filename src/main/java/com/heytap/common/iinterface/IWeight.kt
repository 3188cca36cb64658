package com.heytap.common.iinterface

interface IWeight {
    fun weight(): Int
}
