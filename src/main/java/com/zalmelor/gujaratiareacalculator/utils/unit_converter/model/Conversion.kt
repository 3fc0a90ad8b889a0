package com.zalmelor.gujaratiareacalculator.utils.unit_converter.model

class Conversion
