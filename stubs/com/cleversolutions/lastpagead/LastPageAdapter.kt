// Stand-in for the LastPage adapter, whose network is not in this build.
package com.cleversolutions.lastpagead

import com.cleversolutions.internal.adapters.SdkAbsentAdapter

class LastPageAdapter : SdkAbsentAdapter("LastPage")
