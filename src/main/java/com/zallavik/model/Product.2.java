package com.zallavik.model;

import com.google.gson.JsonElement;

import lombok.Value;

@Value
public class Product {
  String productName;
  String shortCode;
  boolean allowTrial;
  int trialDays;
  JsonElement metadata;
  String authorizationMethod;
}
