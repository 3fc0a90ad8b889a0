package com.zalmelor.gujaratiareacalculator.activities.torch

import androidx.appcompat.app.AppCompatActivity

class TorchActivity : AppCompatActivity()
