// Stand-in for the AWS SDK's protocol setting (see ClientConfiguration).
package com.amazonaws

enum class Protocol { HTTPS }
