package com.heytap.httpdns.env
