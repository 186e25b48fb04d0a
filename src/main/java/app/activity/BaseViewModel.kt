package app.activity

import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel()
