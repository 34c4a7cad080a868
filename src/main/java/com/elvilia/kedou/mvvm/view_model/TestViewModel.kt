package com.elvilia.kedou.mvvm.view_model

import androidx.lifecycle.ViewModel

/**
 * Empty ViewModel with no state or behaviour.
 */
class TestViewModel : ViewModel()
