package com.ixdemex.mobiscore.data.remote

import io.reactivex.Single
import retrofit2.http.GET

/** The backend's calls, one per thing the screens load or send. */
interface ApiService {
}
