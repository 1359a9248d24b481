/*
 * Holds a camera repository for the OCR screen; adds no members.
 */
package com.dalnotra.uilla.ocr

import com.quanorel.eeel.sssee.BaseViewModel

import app.feature.data.camera.CameraRepository

class CameraViewModel(cameraRepository: CameraRepository) : BaseViewModel()
