package com.melvira.paper.service.tencent
