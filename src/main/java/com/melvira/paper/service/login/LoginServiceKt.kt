package com.melvira.paper.service.login
