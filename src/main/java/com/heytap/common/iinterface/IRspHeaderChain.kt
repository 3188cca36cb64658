package com.heytap.common.iinterface

interface IRspHeaderChain
