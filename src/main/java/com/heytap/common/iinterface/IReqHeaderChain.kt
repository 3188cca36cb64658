package com.heytap.common.iinterface

interface IReqHeaderChain
